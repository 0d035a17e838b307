/*
 * Lists ratio labels in a RecyclerView, taking both the count and each row's text from
 * BitmapCombiner.ratioLabels, and checks the row at selectedPosition. The host moves the check
 * with setSelectedIndex, which rebinds every row. Taps reach the host through OnItemClickListener
 * with the tapped position into ratioLabels.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixmezo.mirrorcollage.R;
import helpers.BitmapCombiner;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    private RatioAdapter.OnItemClickListener listener;

    Activity activity;
    /**
     * 0 checks the first label until setSelectedIndex is called.
     */
    int selectedPosition = 0;
    LayoutInflater inflater;

    public RatioAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void onBindViewHolder(RatioHolder ratioHolder, final int i) {
        // i indexes ratioLabels directly, so the array must keep the length getItemCount last
        // reported.
        ratioHolder.ratioText.setText(BitmapCombiner.ratioLabels[i]);
        if (selectedPosition == i)
            ratioHolder.checkedView.setVisibility(View.VISIBLE);
        else
            ratioHolder.checkedView.setVisibility(View.GONE);
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // item_ratio must contain lay, imageChecked and txt_rato, which the holder looks up.
        View itemView = inflater.inflate(R.layout.item_ratio, viewGroup, false);
        return new RatioHolder(itemView);
    }

    public void setSelectedIndex(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RatioAdapter.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    public int getItemCount() {
        return BitmapCombiner.ratioLabels.length;
    }

    public class RatioHolder extends RecyclerView.ViewHolder {

        public ImageView checkedView;
        public RelativeLayout layout;
        public TextView ratioText;

        public RatioHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.lay);
            checkedView = itemView.findViewById(R.id.imageChecked);
            ratioText = itemView.findViewById(R.id.txt_rato);
            // The whole row layout takes the tap, not only the check image. The listener must be
            // set before any row is tapped.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RatioAdapter.this.listener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
