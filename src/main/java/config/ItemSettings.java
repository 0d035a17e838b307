package config;

/**
 * Plain settings holder. The int fields use -1 for "not set". The footer starts as an empty
 * string, while the other text fields start null.
 */
public class ItemSettings {
    private String title = null;
    private String subtitle = null;
    private String description = null;
    private String header = null;
    private String note = null;
    private String footer = "";
    private String hint = null;
    private String icon = null;
    private String tag = null;
    private int index = -1;
    private int count = -1;

    public ItemSettings(){

    }

    //////////////////////////////////////////// Getters and Setter ////////////////////////////////////////////

    public void setTitle(String title){
        this.title = title;
    }
    public void setSubtitle(String subtitle){
        this.subtitle = subtitle;
    }

    public void setHeader(String header){
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns -1 until setIndex is called.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
