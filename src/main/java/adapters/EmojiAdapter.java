/*
 * Lists 44 emoji thumbnails in a RecyclerView and loads each image with Glide from whatever
 * JniUtils.decryptResourceJNI returns for that emoji's name. The names live in the public static
 * emojiNames array, whose order fixes both the item count and the position reported to the
 * OnItemClickListener when a thumbnail is tapped. The adapter keeps no selection state of its own.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.main.JniUtils;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {

    /**
     * Item count and click positions both come from this array, so reordering or inserting names
     * shifts the position the listener receives.
     */
    public static String emojiNames[] = {"emoji_1", "emoji_2", "emoji_3", "emoji_4", "emoji_5", "emoji_6", "emoji_7", "emoji_8", "emoji_9", "emoji_10",
            "emoji_11", "emoji_12", "emoji_13", "emoji_14", "emoji_15", "emoji_16", "emoji_17", "emoji_18", "emoji_19", "emoji_20",
            "emoji_21", "emoji_22", "emoji_23", "emoji_24", "emoji_25", "emoji_26", "emoji_27", "emoji_28", "emoji_29", "emoji_30",
            "emoji_31", "emoji_32", "emoji_33", "emoji_34", "emoji_35", "emoji_36", "emoji_37", "emoji_38", "emoji_39", "emoji_40",
            "emoji_41", "emoji_42", "emoji_43", "emoji_44"};

    private OnItemClickListener listener;
    LayoutInflater inflater;
    Activity activity;

    String text;

    public EmojiAdapter(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = inflater.inflate(R.layout.item_stickeradapter,
                viewGroup, false);
        return new EmojiHolder(layoutView);
    }

    /**
     * Glide first shows a thumbnail request at a tenth of the size, then the full image. The
     * result goes to the disk cache but skips the memory cache, and no_image is shown while
     * loading and on failure.
     */
    @Override
    public void onBindViewHolder(EmojiHolder holder, int i) {
        // load small
        Glide.with(activity)
                .load(JniUtils.decryptResourceJNI(activity, emojiNames[i]))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .thumbnail(0.10f)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.image);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return emojiNames.length;
    }

    public class EmojiHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView lockImage;

        public EmojiHolder(View itemView) {
            super(itemView);
            // The inflated item_stickeradapter layout has to contain a view with this id;
            // otherwise image is null and setting its click listener below throws.
            image = itemView.findViewById(androidx.transition.R.id.image);
            lockImage = itemView.findViewById(R.id.lock_img);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's layout position. The listener is called directly, so it
                    // must be set before the first tap.
                    EmojiAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
