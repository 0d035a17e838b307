/*
 * Holds one text sticker's state as plain mutable fields, with defaults for a fresh sticker: fully
 * opaque text and background, no background drawable, and centred text. TextStickerView keeps one
 * instance in step with every change and hands it out. copy is how a model moves between views
 * without two views writing into the same object.
 */
package textsticker;

/**
 * Position, size and style of one text sticker, as the editors pass it to and from TextActivity.
 * Text alpha is a percentage (0-100), background alpha 0-255, bgDrawable a drawable name or "0"
 * for none, and gravity "L", "C" or "R".
 */
public class TextInfo {

    /**
     * x and y are a position in the parent's pixel coordinates, and rotation is in degrees;
     * TextStickerView keeps rotation within -180 to 180 while the user turns the sticker.
     */
    private float x, y, rotation;
    /**
     * width and height are the sticker's whole frame in pixels, handles included. shadowProg is
     * used as the shadow's blur radius in pixels, and a bgColor of 0 means no colour.
     */
    private int width, height, textColor, textAlpha = 100, shadowColor, shadowProg, bgColor,
            bgAlpha = 255;
    /**
     * The strings start non-null, so readers can compare them without null checks; a fontName of
     * "" makes TextStickerView fall back to the default typeface.
     */
    private String text = "", fontName = "", bgDrawable = "0", fieldTwo = "", gravity = "C";

    /**
     * A separate model with the same values, so two views never share one.
     */
    TextInfo copy() {
        // The copy is made field by field. The strings are shared, which is harmless because Java
        // strings cannot change.
        TextInfo c = new TextInfo();
        c.x = x;
        c.y = y;
        c.rotation = rotation;
        c.width = width;
        c.height = height;
        c.textColor = textColor;
        c.textAlpha = textAlpha;
        c.shadowColor = shadowColor;
        c.shadowProg = shadowProg;
        c.bgColor = bgColor;
        c.bgAlpha = bgAlpha;
        c.text = text;
        c.fontName = fontName;
        c.bgDrawable = bgDrawable;
        c.fieldTwo = fieldTwo;
        c.gravity = gravity;
        return c;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }
}
