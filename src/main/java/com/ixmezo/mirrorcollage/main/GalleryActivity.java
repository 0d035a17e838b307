/*
 * Shows the images saved in the app's storage folder as a two-column grid, and lets the user open
 * one for sharing or delete it. A background task fills imageUris, and the adapter then reads that
 * list directly for its count and thumbnails. selectedUri is the shared hand-off between steps. A
 * tap or long press sets it. The interstitial path (onAdClosed, then onShare) sends it to the
 * share screen. Sharing, deleting or cancelling clears it. Banner ads follow the activity
 * lifecycle and are removed once the user is subscribed.
 */
package com.ixmezo.mirrorcollage.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.utility.SimpleFontTextview;

import java.util.ArrayList;

import ads.BannerAdController;

import helpers.BitmapCombiner;

import callbacks.InterstitialCallback;

import imaging.ImageSaver;

import share.ShareCallback;

public class GalleryActivity extends Activity implements InterstitialCallback,ShareCallback {
    GridView gridView;
    float columnWidth;
    /**
     * Null until the load task succeeds, and it stays null if loading throws; in that case no
     * adapter is set, so no item click can reach this list.
     */
    private ArrayList<Uri> imageUris ;
    ProgressBar progressBar = null;
    LoadImagesTask loadTask;
    SimpleFontTextview emptyText;
    /**
     * The URI that the next open, share or delete applies to. It is set before the interstitial or
     * the options dialog runs, so their later callbacks can find it.
     */
    private Uri selectedUri = null;
    String imageExtensions[] = {"jpg", "png", "jpeg", "JPG", "PNG", "JPEG"};
    private long lastClickTime = 0;
    private MirrorApplication app = null;
    private BannerAdController adController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // The cast guard leaves app null under any other Application class, and every ad and
        // subscription call in this activity checks for that.
        if (getApplication() instanceof MirrorApplication)
            app = (MirrorApplication) getApplication();
        if (app != null)
            adController = app.adsManager.loadBanner(findViewById(R.id.ad_container));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Displaying 2 columns in GridView, so dividing device width by 2
        columnWidth = (displayMetrics.widthPixels - getResources().getDimension(R.dimen.grid_padding)) / 2;
        gridView = findViewById(R.id.gridview);
        progressBar = findViewById(R.id.progress_bar);
        emptyText = findViewById(R.id.no_item);
        progressBar.setVisibility(View.GONE);

        ImageButton backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The scan runs off the main thread, and the grid gets its adapter only in onPostExecute,
        // so the click listeners below cannot fire before imageUris is filled.
        loadTask = new LoadImagesTask();
        loadTask.execute("");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // Debounced so that a double tap does not show the interstitial or start the share
                // screen twice.
                if (isClickAllowed()) {
                    selectedUri = imageUris.get(position);
                    showInterstitialThenOpen();
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete path depends on this: deleteImage gets imageUris.get(position), and
                // onImageDeleted removes selectedUri, which is the same entry.
                selectedUri = imageUris.get(position);
                showOptionsDialog(position,view);
                // Returning true consumes the long press, so the plain item click does not also
                // fire.
                return true;
            }
        });
    }

    //To load saved images and store in arraylist
    public class LoadImagesTask extends AsyncTask<String, Void, String> {
        /**
         * Runs on a worker thread and asks ImageSaver for jpg, jpeg and png files in either letter
         * case, sorted newest first; the returned string is not read afterwards.
         */
        @Override
        protected String doInBackground(String... string) {
            try {
                // Any exception here is only printed and leaves imageUris unchanged, so a list
                // never loaded shows the empty text.
                imageUris = ImageSaver.getImageUris(GalleryActivity.this,getResources()
                        .getString(R.string.storage_folderName),new String[]{"jpg","jpeg","png","JPG","JPEG","PNG"},ImageSaver.SortOrder.DATE_DESC,null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (imageUris != null && imageUris.size() > 0) {
                    GalleryAdapter adapter = new GalleryAdapter(GalleryActivity.this);
                    gridView.setAdapter(adapter);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread before the background work, so the spinner is visible while the
         * folder is scanned.
         */
        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // To image show in gridview
    class GalleryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public GalleryAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reads imageUris live, so removing an entry and calling notifyDataSetChanged is enough to
         * shrink the grid.
         */
        @Override
        public int getCount() {
            return imageUris.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position alone; callers look up the URI in imageUris
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled cell keeps its ViewHolder in the view tag, so the thumbnail lookup runs
            // only when a cell is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.picker_default_thumbnail, null);
                holder.thumbnail = view.findViewById(R.id.thumbnail_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.thumbnail.setId(position);
            // Glide first shows a copy at a tenth of the size, and shows the no_image drawable
            // while loading or when the URI cannot be loaded.
            Glide.with(context).load(imageUris.get(position)).thumbnail(0.1f).centerCrop().fitCenter().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(holder.thumbnail);

            return view;
        }

        // To set ViewHolder
        class ViewHolder {
            ImageView thumbnail;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
        try {
            // Release Glide caches
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(GalleryActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        BitmapCombiner.clear();
    }

    /**
     * The deletion is handed to ImageSaver, with onImageDeleted passed as the callback for when it
     * completes; if the call throws, a generic error toast is shown. The result is always false.
     */
    private boolean deleteImage(Uri uri) {

        try {
            ImageSaver.deleteImage(GalleryActivity.this, uri,this,this::onImageDeleted);

        } catch (Exception e) {
            Toast.makeText(GalleryActivity.this,getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Opens the share screen with a from extra of Gallery, then clears selectedUri so that a later
     * ad callback finds nothing to reopen.
     */
    private void shareImage(Uri uri){
        Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
        intent.setData(uri);
        intent.putExtra("from","Gallery");
        startActivity(intent);
        selectedUri = null;
    }

    /**
     * With a MirrorApplication present, the ad manager is asked to show an interstitial and gets
     * this activity as its callback, whose onAdClosed continues to onShare. Without one, the share
     * screen opens at once.
     */
    private void showInterstitialThenOpen(){
        if(app != null){
            app.adsManager.showInterstitial(GalleryActivity.this,this);
        }else{
            onShare();
        }

    }

    /**
     * The long press has already set selectedUri. Open uses the same debounce and interstitial
     * path as a tap, Delete removes the image at the captured position, and Cancel clears the
     * selection; each choice dismisses the dialog.
     */
    private  void showOptionsDialog(final int position,View v){
       Dialog dialog = new Dialog(GalleryActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        final TextView openTxt = dialog.findViewById(R.id.open);
        openTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    showInterstitialThenOpen();
                }
                dialog.dismiss();
            }
        });
        final TextView deleteTxt = dialog.findViewById(R.id.delete);
        deleteTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(imageUris.get(position));
                dialog.dismiss();
            }
        });
        final TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectedUri = null;
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * A tap is accepted only after 1500 ms of elapsed realtime. With the last accepted tap at
     * 10000 ms, a tap at 11000 ms (a gap of 1000) is refused and leaves the stamp unchanged. A tap
     * at 11600 ms (a gap of 1600) is accepted and becomes the new stamp.
     */
    private boolean isClickAllowed() {
         if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
         return false;
         }
         lastClickTime = SystemClock.elapsedRealtime();
         return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After a subscription, onResume has set adController to null, so this method and
        // onDestroy skip the banner.
        if (adController != null) {
            adController.pause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is checked again on every resume, so a purchase made elsewhere removes
        // the banner when this screen returns; the controller is then set to null so pause and
        // destroy leave it alone.
        if (app != null && app.isSubscribed()) {
                if (adController != null) {
                    adController.remove();
                    adController = null;
                }
            } else if (adController != null) {
                adController.resume();
            }
        }


    /**
     * Removes selectedUri from the list by equality and refreshes the grid through its current
     * adapter. It then shows or hides the empty text based on the new size and clears the
     * selection.
     */
    private void onImageDeleted() {
        imageUris.remove(selectedUri);
        GalleryAdapter adapter = (GalleryAdapter) gridView.getAdapter();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if(imageUris.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
        }else{
            emptyText.setVisibility(View.GONE);
        }
        selectedUri = null;
    }

    @Override
    public void onAdClosed() {
        onShare();
    }

    @Override
    public void onShare() {
        if(selectedUri != null){
            shareImage(selectedUri);
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this,getResources().getString(R.string.error),Toast.LENGTH_SHORT).show();
    }



}
