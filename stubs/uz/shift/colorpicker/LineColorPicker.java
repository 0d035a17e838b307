// Stand-in for uz.shift.colorpicker.LineColorPicker (a public colour-strip view that no registry
// serves). Written from the three editors' calls, with setColorSelected(boolean) they also use.
package uz.shift.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import colorpicker.ColorChangeListener;

/**
 * A horizontal strip of colour cells; a touch selects the cell under the finger. The selected
 * cell is drawn with a mark while a colour counts as selected (setColorSelected).
 */
public class LineColorPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = {Color.WHITE};
    private int selected = 0;
    private boolean colorSelected = true;
    private ColorChangeListener listener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors.clone();
        if (selected >= colors.length) {
            selected = 0;
        }
        invalidate();
    }

    /**
     * Selects the cell of that colour. A colour not in the palette is ignored; the listener is
     * told only when the selected cell changes.
     */
    public void setSelectedColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                select(i, false);
                return;
            }
        }
    }

    public int getColor() {
        return colors[selected];
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the selection mark, e.g. while a colour from outside the palette is used. */
    public void setColorSelected(boolean colorSelected) {
        this.colorSelected = colorSelected;
        invalidate();
    }

    private void select(int index, boolean touched) {
        boolean changed = index != selected || (touched && !colorSelected);
        selected = index;
        colorSelected = true;
        invalidate();
        if (changed && listener != null) {
            listener.onColorChanged(colors[index]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int index = (int) (event.getX() * colors.length / getWidth());
            select(Math.max(0, Math.min(colors.length - 1, index)), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / colors.length;
        float mark = getHeight() / 4f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            boolean marked = colorSelected && i == selected;
            canvas.drawRect(i * cell, marked ? 0 : mark, (i + 1) * cell, getHeight() - (marked ? 0 : mark), paint);
        }
    }
}
