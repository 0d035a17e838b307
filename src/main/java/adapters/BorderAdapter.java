/*
 * Supplies a RecyclerView with one tappable thumbnail per drawable in borderIds and marks at most
 * one of them with a check image. The host sets the selection through setSelectedIndex, which
 * rebinds every row. Taps reach the host through the OnItemClickListener as an adapter position
 * that indexes borderIds directly. Position 0 holds the empty entry and never shows the check,
 * even when it is the selected index.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;

public class BorderAdapter extends RecyclerView.Adapter<BorderAdapter.BorderHolder> {

    /**
     * -1 means nothing is checked; any value outside 0..18 has the same effect on bind.
     */
    int selectedIndex = -1;

    public Context context;
    int[] borderIds = {
            R.drawable.empaty,
            R.drawable.border_0s,
            R.drawable.border_1s,
            R.drawable.border_2s,
            R.drawable.border_3s,
            R.drawable.border_4s,
            R.drawable.border_5s,
            R.drawable.border_6s,
            R.drawable.border_7s,
            R.drawable.border_8s,
            R.drawable.border_9s,
            R.drawable.border_10s,
            R.drawable.border_11s,
            R.drawable.border_12s,
            R.drawable.border_13s,
            R.drawable.border_14s,
            R.drawable.border_15s,
            R.drawable.border_16s,
            R.drawable.border_17s};

    LayoutInflater inflater;
    private OnItemClickListener listener;

    public BorderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        return borderIds.length;
    }

    /**
     * Shows the check only when i is the selected index and is not 0. For example, selectedIndex 0
     * leaves every row unchecked, while 3 checks the fourth thumbnail, border_2s.
     */
    public void onBindViewHolder(BorderHolder holder, int i) {
        if (selectedIndex == i && i != 0)
            holder.checkedView.setVisibility(View.VISIBLE);
        else
            holder.checkedView.setVisibility(View.GONE);

        holder.imageView.setImageResource(borderIds[i]);
    }

    public BorderAdapter.BorderHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.recycler_list_item,
                viewGroup, false);

        return new BorderHolder(itemView);
    }

    /**
     * Rebinds the whole list rather than two rows, because the previously checked position is not
     * kept and must be cleared as well.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(BorderAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class BorderHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView checkedView;

        public BorderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView1);
            checkedView = itemView.findViewById(R.id.imageChecked);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls the listener directly, so setOnItemClickListener has to run before any
                    // thumbnail can be tapped.
                    BorderAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
