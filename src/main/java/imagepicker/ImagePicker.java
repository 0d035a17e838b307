/*
 * Builds an image-only media picker screen and passes its events on to a listener supplied by the
 * caller. The constructor styles the thumbnails, toolbar and grids through MediaPickerBuilder. It
 * then initializes the picker, loads media and mounts the picker's view inside a PickerLayout,
 * which getView returns. Selections arrive through the MediaPicker.Listener callbacks and reach
 * the listener through deliverSelection. A gallery button on the picker launches an external pick
 * intent instead. The context and listener are held weakly, so callbacks are dropped without
 * notice once the listener has been collected.
 */
package imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mediapicker.MediaPicker;
import mediapicker.MediaPickerBuilder;
import selection.AspectRatio;
import selection.SelectionOptions;
import thumbnail.ThumbnailStyle;

public class ImagePicker implements PickerView, MediaPicker.Listener {
    /**
     * The same request code goes to the builder's gallery button and to startActivityForResult, so
     * the host Activity sees 1020 in onActivityResult for that pick.
     */
    final private int requestCode = 1020;
    /**
     * Held weakly so the picker does not keep the listener alive, and each callback checks get()
     * for null before use.
     */
    private WeakReference<PickerListener> listenerRef;
    private WeakReference<Context> contextRef;
    private String galleryPackage = "com.google.android.apps.photos";
    private PickerContainer pickerView;
    private boolean allowMulti = false;
    private MediaPicker mediaPicker;

    public ImagePicker(Context context, int maxMediaSelectionCount, PickerListener imagePickerListener){
        // Fails fast on null arguments, because the constructor dereferences the context at once
        // and every callback needs a listener.
        if(context == null) throw new RuntimeException("Context cannot be null");
        if(imagePickerListener == null) throw new RuntimeException("imagePickerPresenterListener cannot be null");
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(imagePickerListener);
        // Created before the media picker so that the picker's view can be attached at the end of
        // the constructor.
        this.pickerView = new PickerLayout(this.contextRef.get());
        final int  PADDING = 3, CORNER_RADIUS = 12, BORDER_WIDTH = 2;
        final int CUSTOM_ICON_SIZE = 15;
        final int LOADING_WIDTH = 50,LOADING_HEIGHT = 50;
        final int APPBAR_SIZE = 15, MENU_SIZE = 18,  APPBAR_ICON_SIZE = 22;
        final String  ERROR_PLACEHOLDER = "ic_error2", LOADING_PLACEHOLDER = "ic_load_image";

        ThumbnailStyle.Builder defaultLoadingOptions, selectedOptions,  errorOptions, removeOptions, checkmarkOptions;
        // Only files with these extensions are offered in the grid, through fileExtensions below.
        String[] extensions = new String[]{"jpg", "jpeg", "png", "heic"};
        int backgroundColor = ContextCompat.getColor(contextRef.get(),R.color.background);
        int primaryColor = ContextCompat.getColor(contextRef.get(), R.color.colorPrimary);
        int whitePrimary =  ContextCompat.getColor(contextRef.get(), R.color.white);
        int spinnerColor =  ContextCompat.getColor(contextRef.get(), R.color.white);
        int textColor = ContextCompat.getColor(contextRef.get(), R.color.colorPrimary);
        int blackPrimary = ContextCompat.getColor(contextRef.get(), R.color.black);

        // Style for thumbnails in their normal state. The builders that follow cover the selected,
        // removable, checkmark and error states, and each is passed to the matching builder
        // method.
        defaultLoadingOptions = ThumbnailStyle.builder(contextRef.get())
                .roundCorners(true).cornerRadius(CORNER_RADIUS).backgroundColors(primaryColor, primaryColor)
                .border(primaryColor,primaryColor,BORDER_WIDTH).textColors(primaryColor, primaryColor).textPadding(10)
                .font("ebrimabd.ttf").textSize(17).padding(PADDING).scaleType(ImageView.ScaleType.CENTER_CROP)
                .loadingImage(LOADING_PLACEHOLDER, LOADING_WIDTH, LOADING_HEIGHT)
                .errorImage(ERROR_PLACEHOLDER);

        selectedOptions = ThumbnailStyle.builder(contextRef.get())
                .roundCorners(true).textColors(whitePrimary, whitePrimary).cornerRadius(8)
                .padding(2).border(primaryColor,primaryColor,BORDER_WIDTH)
                .scaleType(ImageView.ScaleType.CENTER_CROP).fullImage(true)
                .selectionIcons(true, "selected", "unselected", -1, -1, 0, 11)
                .loadingImage(LOADING_PLACEHOLDER, LOADING_WIDTH, LOADING_HEIGHT)
                .errorImage(ERROR_PLACEHOLDER);

        Bitmap removeIcon = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.ic_remove);
        removeOptions = ThumbnailStyle.builder(contextRef.get())
                .roundCorners(true)
                .cornerRadius(5)
                .padding(1)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .fullImage(true)
                .removeIcon(18,18, 2, removeIcon, 11, -1)
                .loadingImage(LOADING_PLACEHOLDER, LOADING_WIDTH, LOADING_HEIGHT)
                .errorImage(ERROR_PLACEHOLDER).textSize(17);
        checkmarkOptions = ThumbnailStyle.builder(contextRef.get())
                .backgroundColors(backgroundColor, backgroundColor)
                .textColors(whitePrimary, whitePrimary).textPadding( MENU_SIZE - 3)
                .selectionIcons(true, "ic_checked", "ic_unchecked", 20, 20, 5, MENU_SIZE - 3)
                .font("ebrimabd.ttf").textSize(MENU_SIZE - 2);

        errorOptions = ThumbnailStyle.builder(contextRef.get())
                .cornerRadius(0)
                .scaleType(ImageView.ScaleType.FIT_XY).fullImage(true)
                .errorImage(ERROR_PLACEHOLDER);

        // counterMode, selectionMode and doneButton all follow maxMediaSelectionCount. With 5, the
        // picker shows a selected-out-of-max counter, allows multiple selection and shows a done
        // button. With 1, it hides the counter, uses single selection and shows no done button.
        mediaPicker = MediaPickerBuilder.create(contextRef.get(), this )
                .mediaType(MediaPickerBuilder.MediaType.IMAGE).backgroundColor(backgroundColor)
                .toolbarColor(primaryColor).toolbarIcons("ic_back", "ic_save", APPBAR_ICON_SIZE, APPBAR_ICON_SIZE, CUSTOM_ICON_SIZE)
                .titleFont("ebrimabd.ttf").titleTextSize(APPBAR_SIZE - 1).titleTextColor(spinnerColor).doneButtonColor(spinnerColor).doneButtonBackground("ic_done_panel")
                .googlePhotosButton(false, allowMulti, requestCode, textColor,"google_photo_btn_border").folderTextColor(blackPrimary).folderBackground("card_bg")
                .defaultStyle(defaultLoadingOptions).selectedStyle(selectedOptions)
                .removableStyle(removeOptions).checkmarkStyle(checkmarkOptions)
                .menuIcon("ic_menu")
                .errorStyle(errorOptions).counterMode(maxMediaSelectionCount > 1? MediaPickerBuilder.CounterMode.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED : MediaPickerBuilder.CounterMode.DO_NOT_SHOW)
                .maxSelection(maxMediaSelectionCount).showSelectedPanel(true)
                .folderGrid(2, new AspectRatio(1f, 1f))
                .mediaGrid(3, new AspectRatio(1f, 1f))
                .gridSpacing(6)
                .fileExtensions(extensions)
                .showCamera(false)
                .selectionMode(maxMediaSelectionCount>1? SelectionOptions.SelectionMode.MULTIPLE: SelectionOptions.SelectionMode.SINGLE,true)
                .doneButton(maxMediaSelectionCount>1, "ebrimabd.ttf")
                .build();
        // The order is initialize, then load media, then attach the view, so the view is added to
        // the container only after the picker is set up and loading has begun.
        mediaPicker.initialize();
        mediaPicker.loadMedia();
        pickerView.attachContent(mediaPicker.getView());
    }

    /**
     * Forwards a selection only when the list holds at least one Uri and the listener is still
     * reachable. A null or empty list produces no callback.
     */
    private void deliverSelection(ArrayList<Uri> uriList){
        Log.e("ImagePicker", "sendDataCallback");
        if(uriList!=null && uriList.size()>0){
            if(listenerRef.get()!= null){
                listenerRef.get().onMediaSelected(uriList);
            }
        }
    }

    @Override
    public void cancel() {
        // Guards against a picker that was never assigned; the dismissal itself is left to the
        // MediaPicker.
        if(mediaPicker!=null){
            mediaPicker.dismiss();
        }
    }

    @Override
    public void onDone() {
        Log.e("ImagePicker", "onDoneSelectingMedia");
        // Done is passed on even when nothing was selected.
        if(listenerRef.get()!= null){
            listenerRef.get().onDone();
        }
    }

    @Override
    public void onMediaSelected(ArrayList<Uri> arrayList) {
        Log.e("ImagePicker", "onDoneSelectingMedia");
        deliverSelection(arrayList);
    }

    /**
     * Starts an ACTION_PICK for any image type, restricted to galleryPackage, with the result
     * going to the host Activity under requestCode. Nothing happens if the context is not an
     * Activity or has been collected. Any exception from starting the activity, such as the
     * package not being installed, is caught and printed.
     */
    @Override
    public void onGooglePhotosClicked() {
        Log.e("ImagePicker", "onDoneSelectingMedia");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setPackage(galleryPackage);
        try{
            if(this.contextRef.get() instanceof Activity){
                ((Activity) contextRef.get()).startActivityForResult(intent, requestCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaToggled(Uri uri, boolean isSelected) {
        Log.e("ImagePicker", "onDoneSelectingMedia");
    }
    @Override
    public void onSelectionCountChanged(int count) {
        Log.e("ImagePicker", "onDoneSelectingMedia");
    }

    @Override
    public View getView() {
        // The cast holds because pickerView is always a PickerLayout, which is a RelativeLayout.
        return (View) pickerView;
    }


}
