/*
 * Backs a grid of font samples. Each cell's label is drawn in a Typeface loaded from the asset
 * path at that position of fontnames. The one cell matching selectedPosition gets the accent color
 * and a dark border. Cells are reused through convertView, with a GridItemHolder kept in the
 * view's tag.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixmezo.mirrorcollage.R;

public class FontGridAdapter extends BaseAdapter {

    private Context context;
    private final String[] fontnames;

    public FontGridAdapter(Context context, String[] fonts) {
        this.context = context;
        fontnames = fonts;
    }

    public int getCount() {
        return fontnames.length;
    }

    public Object getItem(int position) {
        return fontnames[position];
    }

    /**
     * Every item reports id 0, so items are told apart only by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    int selectedPosition = -1;

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        GridItemHolder holder;
        // A recycled cell carries its holder in the tag, so the two findViewById lookups run only
        // when a new cell is inflated.
        if (convertView == null) {

            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.libtext_grid_assets_main, null);
            holder = new GridItemHolder();
            holder.itemLayout = convertView.findViewById(R.id.layItem);
            holder.label = convertView.findViewById(R.id.grid_text);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fontnames[position]);
        holder.label.setTypeface(typeFace);
        // Color and background are reset on every call because a reused cell may still show the
        // highlight of the position it last displayed.
        holder.label.setTextColor(ContextCompat.getColor(context, R.color.color_light));
        holder.itemLayout.setBackgroundResource(0);
        // With selectedPosition 2, only the third cell gets the accent color and border; -1 leaves
        // all cells plain.
        if (selectedPosition >= 0 && position == selectedPosition) {
            holder.label.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.itemLayout.setBackgroundResource(R.drawable.border_dark);
        }
        return convertView;
    }

    public class GridItemHolder {
        RelativeLayout itemLayout;
        TextView label;
    }

}
