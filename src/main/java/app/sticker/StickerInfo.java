/*
 * A mutable record of one sticker's state with no logic: every field has a setter, most also have
 * a getter, and the defaults below describe a sticker that has never been edited.
 */
package app.sticker;

import android.net.Uri;

/**
 * What a StickerView shows and where: saved by getComponentInfo and restored by setComponentInfo,
 * which copies a sticker. x and y are the image's position, width and height the image's size.
 */
public class StickerInfo {
    /**
     * All start at 0, so a fresh record holds the image at 0,0 with no rotation.
     */
    private float x, y, rotation, rotationY;
    /**
     * alphaProgress starts at 100 and hueProgress at 1, the value that ColorUtils.hueToColor maps
     * to transparent, meaning no tint; every other int starts at 0.
     */
    private int width, height, color, alphaProgress = 100, hueProgress = 1,
            layerOrder, blendMode, filterType, shadowType, zIndex;
    /**
     * No string starts null. colorType starts as "colored", marginPosition as "0,0" and lockState
     * as "UNLOCKED", while type starts empty and so matches neither "SHAPE" nor "STICKER".
     */
    private String bgDrawable = "", strPath = "", colorType = "colored", type = "",
            marginPosition = "0,0", lockState = "UNLOCKED", extraData = "";
    /**
     * The only field that starts null.
     */
    private Uri imageUri;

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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlphaProgress() {
        return alphaProgress;
    }

    public void setAlphaProgress(int alphaProgress) {
        this.alphaProgress = alphaProgress;
    }

    public String getColorType() {
        return colorType;
    }

    public void setColorType(String colorType) {
        this.colorType = colorType;
    }

    public int getHueProgress() {
        return hueProgress;
    }

    public void setHueProgress(int hueProgress) {
        this.hueProgress = hueProgress;
    }

    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }

    /** StickerView compares the type with "SHAPE" and "STICKER". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Held as a plain string; this class never parses it.
     */
    public String getMarginPosition() {
        return marginPosition;
    }

    public void setMarginPosition(String marginPosition) {
        this.marginPosition = marginPosition;
    }

    public String getLockState() {
        return lockState;
    }

    public void setLockState(String lockState) {
        this.lockState = lockState;
    }

    public void setLayerOrder(int layerOrder) {
        this.layerOrder = layerOrder;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setShadowType(int shadowType) {
        this.shadowType = shadowType;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
