/*
 * Feeds a RecyclerView of background choices whose list depends on backgroundType. A value of "2"
 * selects backgroundIds, where position 1 shows a preview of the photo at imageUri; any other
 * value selects defaultBackgroundIds. The preview is decoded in the constructor and again by
 * setImageUri, both times through BitmapLoader with the header_height dimension as width and
 * height. The selection is set from outside, position 0 is never checked, and taps come back as a
 * raw position whose meaning depends on the active list.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;
import imaging.BitmapLoader;

public class PhotoBackgroundAdapter extends RecyclerView.Adapter<PhotoBackgroundAdapter.ItemHolder> {

    Activity activity;
    /**
     * Starts at 1: that is the preview in list "2" and back1 in the default list.
     */
    int selectedIndex = 1;
    String backgroundType;
    Uri imageUri;
    /**
     * gallery3 appears twice so that positions 0 and 1 both use it; at position 1 it is shown only
     * when no preview bitmap exists.
     */
    int[] backgroundIds = {
            R.drawable.gallery3,
            R.drawable.gallery3,
            R.drawable.back1,
            R.drawable.back2,
            R.drawable.back3,
            R.drawable.back4,
            R.drawable.back5,
            R.drawable.back6,
            R.drawable.back7,
            R.drawable.back8,
            R.drawable.back9,
            R.drawable.back10,
            R.drawable.back11,
            R.drawable.back12,
            R.drawable.back13,
            R.drawable.back14,
            R.drawable.back15,
            R.drawable.back16
    };
    int[] defaultBackgroundIds = {
            R.drawable.gallery3,
            R.drawable.back1,
            R.drawable.back2,
            R.drawable.back3,
            R.drawable.back4,
            R.drawable.back5,
            R.drawable.back6,
            R.drawable.back7,
            R.drawable.back8,
            R.drawable.back9,
            R.drawable.back10,
            R.drawable.back11,
            R.drawable.back12,
            R.drawable.back13,
            R.drawable.back14,
            R.drawable.back15,
            R.drawable.back16
    };
    private PhotoBackgroundAdapter.OnItemClickListener listener;
    /**
     * Stays null when loading fails, and index 1 then shows its placeholder on bind.
     */
    Bitmap previewBitmap = null;
    LayoutInflater inflater;

    public PhotoBackgroundAdapter(Activity activity, String backgroundType, Uri imageUri) {
        this.activity = activity;
        this.backgroundType = backgroundType;
        this.imageUri = imageUri;
        inflater = LayoutInflater.from(activity);
        try {
            // getDimension returns pixels as a float, which is truncated here. Catching Error as
            // well as Exception keeps a failed decode, such as running out of memory, from ending
            // construction.
            previewBitmap = BitmapLoader.loadBitmap(activity, imageUri, (int) this.activity.getResources().getDimension(R.dimen.header_height), (int) this.activity.getResources().getDimension(R.dimen.header_height), null);
        } catch (Exception | Error ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // backgroundType must not be null, since equals is called on it. For example, "2" gives 18
        // items and any other value gives 17.
        return backgroundType.equals("2") ? backgroundIds.length : defaultBackgroundIds.length;
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, final int i) {

        if (selectedIndex == i && i != 0)
            itemHolder.checkedView.setVisibility(View.VISIBLE);
        else
            itemHolder.checkedView.setVisibility(View.GONE);

        // The same position means a different image in each list: position 2 is back1 in list "2"
        // but back2 in the default list.
        if (backgroundType.equals("2")) {
            if (i == 1) {
                if (previewBitmap != null)
                    itemHolder.imageView.setImageBitmap(previewBitmap);
                else
                    itemHolder.imageView.setImageResource(backgroundIds[i]);
            } else {
                itemHolder.imageView.setImageResource(backgroundIds[i]);
            }
        } else {
            itemHolder.imageView.setImageResource(defaultBackgroundIds[i]);
        }
    }

    public PhotoBackgroundAdapter.ItemHolder onCreateViewHolder(
            ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.recycler_list_item, viewGroup, false);
        return new PhotoBackgroundAdapter.ItemHolder(view);
    }

    public void setImageUri(Uri imageUri) {
        try {
            // If this load fails, the assignment never happens, so the bitmap from the previous
            // URI stays as the preview.
            previewBitmap = BitmapLoader.loadBitmap(activity, imageUri, (int) this.activity.getResources().getDimension(R.dimen.header_height), (int) this.activity.getResources().getDimension(R.dimen.header_height), null);
        } catch (Exception | Error ignored) {
            ignored.printStackTrace();
        }
        // Rebinds every row even though only position 1 can change, and does so after a failed
        // load as well.
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(
            PhotoBackgroundAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView checkedView;
        public ImageView imageView;

        public ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView1);
            checkedView = itemView.findViewById(R.id.imageChecked);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the raw position. The listener must be set first, and it has to
                    // interpret the position against the active list.
                    PhotoBackgroundAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
