/*
 * Lists 20 thumbnails from mirrorIds in a RecyclerView and checks the row whose position equals
 * selectedIndex. The host sets the selection via setSelectedIndex, which calls
 * notifyDataSetChanged so every visible row rebinds and the previous check disappears. Taps are
 * reported through OnItemClickListener with a position that indexes mirrorIds. A tap never changes
 * the selection inside the adapter itself.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;

public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.MirrorHolder> {

    /**
     * -1 starts with nothing checked; any value outside 0..19 has the same effect.
     */
    int selectedIndex = -1;

    public Context context;
    int[] mirrorIds = {
            R.drawable.mirror_1,
            R.drawable.mirror_2,
            R.drawable.mirror_3,
            R.drawable.mirror_4,
            R.drawable.mirror_5,
            R.drawable.mirror_6,
            R.drawable.mirror_7,
            R.drawable.mirror_8,
            R.drawable.mirror_9,
            R.drawable.mirror_10,
            R.drawable.mirror_11,
            R.drawable.mirror_12,
            R.drawable.mirror_13,
            R.drawable.mirror_14,
            R.drawable.mirror_15,
            R.drawable.mirror_16,
            R.drawable.mirror_17,
            R.drawable.mirror_18,
            R.drawable.mirror_19,
            R.drawable.mirror_20
    };
    LayoutInflater inflater;
    private OnItemClickListener listener;

    public MirrorAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        return mirrorIds.length;
    }

    /**
     * For example, selectedIndex 4 shows the check on the fifth row, mirror_5, and hides it on the
     * other 19.
     */
    public void onBindViewHolder(MirrorHolder holder, int i) {
        if (selectedIndex == i)
            holder.checkedView.setVisibility(View.VISIBLE);
        else
            holder.checkedView.setVisibility(View.GONE);

        holder.imageView.setImageResource(mirrorIds[i]);
    }

    public MirrorHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it yet.
        View view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.recycler_list_item,
                viewGroup, false);

        return new MirrorHolder(view);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MirrorAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class MirrorHolder extends RecyclerView.ViewHolder {

        public ImageView checkedView;
        public ImageView imageView;

        public MirrorHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView1);
            checkedView = itemView.findViewById(R.id.imageChecked);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is invoked directly, so it must be set before the first tap.
                    MirrorAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
