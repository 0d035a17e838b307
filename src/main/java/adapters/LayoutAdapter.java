/*
 * Drives a RecyclerView of 13 layout thumbnails taken from layoutIds and puts the check image on
 * the row whose position equals selectedIndex. The host changes the selection through
 * setSelectedIndex, which rebinds every row. Taps reach the host through OnItemClickListener as a
 * position that indexes layoutIds.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.LayoutHolder> {

    private LayoutAdapter.OnItemClickListener listener;
    String type;
    int[] layoutIds = {R.drawable.back0, R.drawable.layout_1, R.drawable.layout_2,
            R.drawable.layout_3, R.drawable.layout_4, R.drawable.layout_5, R.drawable.layout_6,
            R.drawable.layout_7, R.drawable.layout_8, R.drawable.layout_9, R.drawable.layout_10,
            R.drawable.layout_11, R.drawable.layout_12};

    /**
     * Starts at 1, so the second thumbnail, layout_1, is checked before the host sets anything.
     */
    int selectedIndex = 1;
    Activity activity;
    LayoutInflater inflater;

    public LayoutAdapter(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return layoutIds.length;
    }

    @Override
    public void onBindViewHolder(LayoutHolder holder, final int position) {

        // Any position can be checked here, including 0; an index outside 0..12 leaves every row
        // unchecked.
        if (selectedIndex == position)
            holder.checkedView.setVisibility(View.VISIBLE);
        else
            holder.checkedView.setVisibility(View.GONE);
        holder.imageView.setImageResource(layoutIds[position]);
    }

    @Override
    public LayoutAdapter.LayoutHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Uses the inflater built from the Activity in the constructor rather than the parent's
        // context.
        View view = inflater.inflate(R.layout.recycler_list_item, viewGroup, false);
        return new LayoutAdapter.LayoutHolder(view);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(LayoutAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class LayoutHolder extends RecyclerView.ViewHolder {

        public ImageView checkedView;
        public ImageView imageView;

        public LayoutHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView1);
            checkedView = itemView.findViewById(R.id.imageChecked);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setOnItemClickListener must have run first, since the listener is called
                    // directly with the tapped position.
                    LayoutAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
