/*
 * Supplies a RecyclerView with 14 mask thumbnails from maskIds and shows the check image on the
 * row at selectedIndex. The host pushes in the selection through setSelectedIndex, which rebinds
 * all rows so the old check clears. Taps come back through OnItemClickListener as a position into
 * maskIds.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;

public class MaskAdapter extends RecyclerView.Adapter<MaskAdapter.MaskHolder> {

    /**
     * 0 means the first mask, m1, is checked from the start; any value outside 0..13 checks
     * nothing.
     */
    int selectedIndex = 0;

    public Context context;
    int[] maskIds = {
            R.drawable.m1,
            R.drawable.m2,
            R.drawable.m3,
            R.drawable.m4,
            R.drawable.m5,
            R.drawable.m6,
            R.drawable.m7,
            R.drawable.m8,
            R.drawable.m9,
            R.drawable.m10,
            R.drawable.m11,
            R.drawable.m12,
            R.drawable.m13,
            R.drawable.m14
    };
    LayoutInflater inflater;
    private OnItemClickListener listener;

    public MaskAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getItemCount() {
        return maskIds.length;
    }

    /**
     * For i equal to selectedIndex the check is VISIBLE; on every other row it is GONE, so
     * unchecked rows take no space for it.
     */
    public void onBindViewHolder(MaskHolder holder, int i) {
        if (selectedIndex == i)
            holder.checkedView.setVisibility(View.VISIBLE);
        else
            holder.checkedView.setVisibility(View.GONE);

        holder.imageView.setImageResource(maskIds[i]);
    }

    public MaskAdapter.MaskHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.recycler_list_item,
                viewGroup, false);

        return new MaskHolder(itemView);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MaskAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public class MaskHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageView checkedView;

        public MaskHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView1);
            checkedView = itemView.findViewById(R.id.imageChecked);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes getLayoutPosition, which matches the maskIds index. The listener has
                    // to be registered before the first tap.
                    MaskAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
