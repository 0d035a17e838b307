// Stand-in for the in-house media picker module's mediapicker.MediaPickerBuilder: the settings of a
// MediaPicker, with the members ImagePicker calls.
package mediapicker;

import android.content.Context;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import selection.AspectRatio;
import selection.SelectionOptions;
import thumbnail.ThumbnailStyle;

/**
 * Sizes are in dp, text sizes in sp, drawables and fonts are named (res/drawable, assets). The
 * stand-in lists images only and has no camera cell, no Google Photos button, no panel of
 * removable picks and no checkmark menu: the settings of those parts are taken and ignored.
 */
public class MediaPickerBuilder {
    public enum MediaType { IMAGE }

    public enum CounterMode { SELECTED_NUMBER_OUT_OF_MAX_ALLOWED, DO_NOT_SHOW }

    final Context context;
    final MediaPicker.Listener listener;
    int backgroundColor, toolbarColor, titleTextSize, titleTextColor, doneButtonColor, folderTextColor;
    int iconWidth, iconHeight, saveIconSize, gridSpacing, maxSelection = 1, folderColumns = 2, mediaColumns = 3;
    String backIcon, saveIcon, titleFont, doneButtonBackground, folderBackground, menuIcon, doneFont;
    boolean showDone;
    ThumbnailStyle.Builder defaultStyle, selectedStyle, errorStyle;
    CounterMode counterMode = CounterMode.DO_NOT_SHOW;
    SelectionOptions.SelectionMode selectionMode = SelectionOptions.SelectionMode.SINGLE;
    AspectRatio folderRatio = new AspectRatio(1f, 1f), mediaRatio = new AspectRatio(1f, 1f);
    final Set<String> extensions = new HashSet<>();

    private MediaPickerBuilder(Context context, MediaPicker.Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static MediaPickerBuilder create(Context context, MediaPicker.Listener listener) {
        return new MediaPickerBuilder(context, listener);
    }

    public MediaPickerBuilder mediaType(MediaType type) {
        return this;
    }

    public MediaPickerBuilder backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public MediaPickerBuilder toolbarColor(int color) {
        toolbarColor = color;
        return this;
    }

    /** The back icon (width x height) and the Done button's icon (size x size). */
    public MediaPickerBuilder toolbarIcons(String back, String save, int width, int height, int size) {
        backIcon = back;
        saveIcon = save;
        iconWidth = width;
        iconHeight = height;
        saveIconSize = size;
        return this;
    }

    public MediaPickerBuilder titleFont(String assetName) {
        titleFont = assetName;
        return this;
    }

    public MediaPickerBuilder titleTextSize(int size) {
        titleTextSize = size;
        return this;
    }

    public MediaPickerBuilder titleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public MediaPickerBuilder doneButtonColor(int color) {
        doneButtonColor = color;
        return this;
    }

    public MediaPickerBuilder doneButtonBackground(String drawableName) {
        doneButtonBackground = drawableName;
        return this;
    }

    public MediaPickerBuilder googlePhotosButton(boolean show, boolean allowMultiple, int requestCode, int textColor,
                                                 String background) {
        return this;
    }

    public MediaPickerBuilder folderTextColor(int color) {
        folderTextColor = color;
        return this;
    }

    public MediaPickerBuilder folderBackground(String drawableName) {
        folderBackground = drawableName;
        return this;
    }

    /** Folder cells. */
    public MediaPickerBuilder defaultStyle(ThumbnailStyle.Builder style) {
        defaultStyle = style;
        return this;
    }

    /** Image cells, selected or not, with their selection badge. */
    public MediaPickerBuilder selectedStyle(ThumbnailStyle.Builder style) {
        selectedStyle = style;
        return this;
    }

    public MediaPickerBuilder removableStyle(ThumbnailStyle.Builder style) {
        return this;
    }

    public MediaPickerBuilder checkmarkStyle(ThumbnailStyle.Builder style) {
        return this;
    }

    /** The icon beside an open folder's title, which leads back to the folders. */
    public MediaPickerBuilder menuIcon(String drawableName) {
        menuIcon = drawableName;
        return this;
    }

    /** A cell whose image failed to load. */
    public MediaPickerBuilder errorStyle(ThumbnailStyle.Builder style) {
        errorStyle = style;
        return this;
    }

    public MediaPickerBuilder counterMode(CounterMode mode) {
        counterMode = mode;
        return this;
    }

    public MediaPickerBuilder maxSelection(int max) {
        maxSelection = max;
        return this;
    }

    public MediaPickerBuilder showSelectedPanel(boolean show) {
        return this;
    }

    public MediaPickerBuilder folderGrid(int columns, AspectRatio ratio) {
        folderColumns = columns;
        folderRatio = ratio;
        return this;
    }

    public MediaPickerBuilder mediaGrid(int columns, AspectRatio ratio) {
        mediaColumns = columns;
        mediaRatio = ratio;
        return this;
    }

    public MediaPickerBuilder gridSpacing(int spacing) {
        gridSpacing = spacing;
        return this;
    }

    /** Only files whose names end in one of these (any case) are listed. */
    public MediaPickerBuilder fileExtensions(String[] fileExtensions) {
        for (String extension : fileExtensions) extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public MediaPickerBuilder showCamera(boolean show) {
        return this;
    }

    public MediaPickerBuilder selectionMode(SelectionOptions.SelectionMode mode, boolean showIcons) {
        selectionMode = mode;
        return this;
    }

    public MediaPickerBuilder doneButton(boolean show, String font) {
        showDone = show;
        doneFont = font;
        return this;
    }

    public MediaPicker build() {
        return new MediaPicker(this);
    }
}
