package helpers;

public final class BitmapCombiner {
    private BitmapCombiner() {
    }

    /** Canvas ratios "w:h", in the order the ratio lists show them. */
    public static final String[] ratioLabels = {"1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "3:4", "4:5", "5:7"};

    /** Frees the memory of the bitmaps the screens have let go: asks the VM to collect now. */
    public static void clear() {
        System.gc();
    }
}
