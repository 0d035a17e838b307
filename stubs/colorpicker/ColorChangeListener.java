// Stand-in for the colour-change listener of the line colour picker (uz.shift.colorpicker),
// which no registry serves. Written from the three editors' calls.
package colorpicker;

/**
 * Told the colour a LineColorPicker now has selected.
 */
public interface ColorChangeListener {
    void onColorChanged(int color);
}
