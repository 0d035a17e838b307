/*
 * Shows a RecyclerView of drawable thumbnails named in imageNames, resolving each name to a
 * resource id at bind time and loading it with Glide. One row at a time shows its overlay view,
 * tracked by selectedIndex. The selection changes either when a row is tapped or when selectByName
 * finds a match. A tap refreshes only the old and new rows, while selectByName rebinds everything.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixmezo.mirrorcollage.R;
import com.ixmezo.mirrorcollage.utility.ImageViewForGlide;

public class ImageNameAdapter extends RecyclerView.Adapter<ImageNameAdapter.ImageNameHolder> {

    int selectedIndex = 500;
    Context context;
    String imageNames[];

    public ImageNameAdapter(Context context, String[] names) {
        this.context = context;
        imageNames = names;
    }

    public int getItemCount() {
        return imageNames.length;
    }

    public void onBindViewHolder(final ImageNameAdapter.ImageNameHolder holder,
                                 final int i) {
        // getIdentifier looks the name up as a drawable in this app's package and returns 0 when
        // no such drawable exists.
        int drawableId = context.getResources().getIdentifier(imageNames[i],
                "drawable", context.getPackageName());
        Glide.with(context)
                .load(drawableId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .thumbnail(0.1f)
                .centerCrop()
                .fitCenter()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(holder.thumbnail);

        // INVISIBLE rather than GONE keeps the overlay's space in the layout when it is hidden.
        if (selectedIndex == i)
            holder.overlay.setVisibility(View.VISIBLE);
        else
            holder.overlay.setVisibility(View.INVISIBLE);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifying the old index before reassigning it redraws the row that loses its
                // overlay, then the one that gains it. i is the position captured when this row
                // was bound.
                notifyItemChanged(selectedIndex);
                notifyItemChanged(selectedIndex = i);
            }
        });
    }

    public ImageNameAdapter.ImageNameHolder onCreateViewHolder(ViewGroup viewGroup,
                                                               int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.recycler_adapterbg, viewGroup, false);

        ImageNameAdapter.ImageNameHolder holder = new ImageNameAdapter.ImageNameHolder(
                itemView);
        viewGroup.setId(viewType);
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return holder;
    }

    /**
     * Selects the first row whose name equals name exactly; an empty or unmatched name sets -1 and
     * clears every overlay. A null name throws on equals.
     */
    public void selectByName(String name) {
        if (!name.equals("")) {
            for (int j = 0; j < imageNames.length; j++) {
                if (imageNames[j].equals(name)) {
                    selectedIndex = j;
                    notifyDataSetChanged();
                    return;
                }
            }
        }
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ImageNameHolder extends RecyclerView.ViewHolder {

        ImageViewForGlide thumbnail;
        ImageViewForGlide overlay;
        LinearLayout container;

        public ImageNameHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_image);
            overlay = itemView.findViewById(R.id.view_image);
            container = itemView.findViewById(R.id.lay);
        }
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
