/*
 * Builds a movable, rotatable and resizable text box from child views and keeps a TextInfo model
 * in step with it. Each setter writes the model first and then re-applies one aspect through
 * applyFont, applyTextStyle, applyBackground or applyGravity; setTextInfo replaces the whole model
 * and applyAll redraws everything. The body drag and the scale handle work in raw screen
 * coordinates and share the start fields recorded on their touch-downs. Every gesture step goes to
 * a listener that may be null.
 */
package textsticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * A text sticker: the text of a TextInfo in its font, colour, shadow and background, inside a
 * border with delete (top left), rotate (bottom left) and scale (bottom right) handles, like
 * app.sticker.StickerView. Dragging the body moves it and a double tap asks the listener to edit
 * it. The TextInfo it holds follows every change of the view.
 */
public class TextStickerView extends RelativeLayout {

    /**
     * Callbacks for each phase of the three gestures, plus delete and double tap; the centre calls
     * follow only onTouchMove.
     */
    public interface TextStickerListener {
        void onTouchDown(View v);
        void onTouchMove(View v);
        void onTouchUp(View v);
        void onRotateDown(View v);
        void onRotateMove(View v);
        void onRotateUp(View v);
        void onScaleDown(View v);
        void onScaleMove(View v);
        void onScaleUp(View v);
        void onDelete();
        void onCenterX(View v);
        void onCenterY(View v);
        void onCenterXY(View v);
        void onOtherXY(View v);
        void onDoubleTap();
    }

    /**
     * setTextInfo replaces this object rather than editing it. getTextInfo returns the live
     * object, so a caller that changes it alters the model without redrawing the view.
     */
    private TextInfo info = new TextInfo();
    private final TextView textView;
    private final View border, deleteHandle, rotateHandle, scaleHandle;
    private final GestureDetector gestureDetector;
    /**
     * Both are set from screen density: handleSize is 24dp (48 px at density 2), and snapSlop is
     * 4dp, the distance within which a centre counts as aligned.
     */
    private final int handleSize, snapSlop;
    private TextStickerListener listener;
    private boolean borderVisible;
    /**
     * The start fields are captured on touch-down and shared by the body drag and the scale
     * handle, each overwriting them on its own touch-down.
     */
    private int mainWidth, mainHeight, startWidth, startHeight;
    private float startRawX, startRawY, startX, startY, rotationOffset;

    public TextStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleSize = (int) (24 * density);
        snapSlop = (int) (4 * density);

        // The text and its border sit half a handle inside the frame, so the handles straddle the
        // border's corners.
        textView = new AppCompatTextView(context);
        int pad = (int) (4 * density);
        textView.setPadding(pad, pad, pad, pad);
        // Auto-size picks a text size between 8 and 200 sp, in 1 sp steps, that fits the view, so
        // resizing the sticker resizes the text.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 8, 200, 1,
                TypedValue.COMPLEX_UNIT_SP);
        addView(textView, insetParams());
        border = new View(context);
        GradientDrawable frame = new GradientDrawable();
        // A 2dp stroke, dashed 6dp on and 4dp off.
        frame.setStroke((int) (2 * density), Color.parseColor("#FFB300"), 6 * density, 4 * density);
        border.setBackground(frame);
        addView(border, insetParams());

        // The handles are added last so they draw above the border; each is a handleSize circle
        // pinned to a corner of the full frame, half outside the inset border.
        deleteHandle = addHandle("\u2715", Color.parseColor("#E53935"), ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        rotateHandle = addHandle("\u21bb", Color.parseColor("#1E88E5"), ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM);
        scaleHandle = addHandle("\u2922", Color.parseColor("#43A047"), ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker removes itself before telling the listener, so onDelete finds it
                // already gone; a sticker with no parent only notifies.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(TextStickerView.this);
                }
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        rotateHandle.setOnTouchListener(rotateTouchListener);
        scaleHandle.setOnTouchListener(scaleTouchListener);

        // Only double taps are handled here, and onTouchEvent feeds this detector every event
        // after its own drag handling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });
        // The default model's colour, alpha and gravity already apply before any TextInfo is set.
        setBorderVisibility(false);
        applyTextStyle();
        applyGravity();
    }

    private LayoutParams insetParams() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // For example, with handleSize at 48 px each side is inset by 24 px, which is exactly a
        // handle's centre line.
        lp.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        return lp;
    }

    private View addHandle(String symbol, int color, int horizontalRule, int verticalRule) {
        TextView handle = new TextView(getContext());
        handle.setText(symbol);
        handle.setTextColor(Color.WHITE);
        handle.setGravity(Gravity.CENTER);
        handle.setTextSize(TypedValue.COMPLEX_UNIT_PX, handleSize * 0.6f);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        handle.setBackground(dot);
        LayoutParams lp = new LayoutParams(handleSize, handleSize);
        lp.addRule(horizontalRule);
        lp.addRule(verticalRule);
        addView(handle, lp);
        return handle;
    }

    public void setListener(TextStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a copy, so a duplicate made from another sticker's info never shares it.
     */
    public void setTextInfo(TextInfo textInfo) {
        // applyAll then pushes every field of the new model to the view: size, position, rotation,
        // text and all styles.
        info = textInfo.copy();
        applyAll();
    }

    public TextInfo getTextInfo() {
        return info;
    }

    private void applyAll() {
        // Size goes first, so that later reads of getLayoutParams, such as in reportCentre and the
        // scale handle, find a width and height.
        setSize(info.getWidth(), info.getHeight());
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        textView.setText(info.getText());
        applyFont();
        applyTextStyle();
        applyBackground();
        applyGravity();
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A sticker not yet added to a parent has no layout params, so new ones are made;
        // otherwise the existing params are resized and set again so the view is laid out anew.
        if (lp == null) {
            lp = new LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        setLayoutParams(lp);
    }

    /**
     * The size of the picture area, against which the drag reports the centre lines.
     */
    public void setMainSize(int width, int height) {
        // Until this is called both are 0, so reportCentre measures against the picture's top-left
        // corner instead of its centre.
        mainWidth = width;
        mainHeight = height;
    }

    public void setText(String text) {
        info.setText(text);
        textView.setText(text);
    }

    public void setTextFont(String assetPath) {
        info.setFontName(assetPath);
        applyFont();
    }

    public String getFontName() {
        return info.getFontName();
    }

    /**
     * A name that is no font asset (such as "") leaves the default typeface.
     */
    private void applyFont() {
        Typeface typeface = Typeface.DEFAULT;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
        } catch (RuntimeException e) {
            // The error is only printed, and the failing name stays in the model.
            e.printStackTrace();
        }
        textView.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        info.setTextColor(color);
        applyTextStyle();
    }

    public int getTextColor() {
        return info.getTextColor();
    }

    public void setTextAlpha(int percent) {
        info.setTextAlpha(percent);
        applyTextStyle();
    }

    public int getTextAlpha() {
        return info.getTextAlpha();
    }

    public void setTextShadowColor(int color) {
        info.setShadowColor(color);
        applyTextStyle();
    }

    public int getTextShadowColor() {
        return info.getShadowColor();
    }

    public void setTextShadowProg(int progress) {
        info.setShadowProg(progress);
        applyTextStyle();
    }

    public int getTextShadowProg() {
        return info.getShadowProg();
    }

    /**
     * The text alpha (a percentage) is applied to the text and its shadow. The shadow amount is
     * the blur radius in pixels, offset down and right by half of it; 0 draws no shadow.
     */
    private void applyTextStyle() {
        // The percentage is scaled to 0-255 and shifted into the colour's top byte: 100 gives 255,
        // 50 gives round(127.5) = 128, and 0 gives full transparency.
        int alpha = Math.round(info.getTextAlpha() * 255 / 100f) << 24;
        // Only the low 24 bits of the stored colours are used, so any alpha inside textColor or
        // shadowColor is replaced by the percentage.
        textView.setTextColor(alpha | (info.getTextColor() & 0xFFFFFF));
        float radius = info.getShadowProg();
        // For example, a shadowProg of 10 blurs by 10 px and offsets the shadow 5 px right and 5
        // px down.
        textView.setShadowLayer(radius, radius / 2, radius / 2, alpha | (info.getShadowColor() & 0xFFFFFF));
    }

    /**
     * A drawable name replaces the background colour.
     */
    public void setBgDrawable(String drawableName) {
        info.setBgDrawable(drawableName);
        // Clearing the colour leaves the drawable as the only background source.
        info.setBgColor(0);
        applyBackground();
    }

    public String getBgDrawable() {
        return info.getBgDrawable();
    }

    /**
     * A colour replaces the background drawable; 0 leaves no background.
     */
    public void setBgColor(int color) {
        info.setBgColor(color);
        // "0" is the model's marker for no drawable, and applyBackground tests it before the
        // colour.
        info.setBgDrawable("0");
        applyBackground();
    }

    public int getBgColor() {
        return info.getBgColor();
    }

    public void setBgAlpha(int alpha) {
        info.setBgAlpha(alpha);
        applyBackground();
    }

    public int getBgAlpha() {
        return info.getBgAlpha();
    }

    private void applyBackground() {
        Drawable background = null;
        // A drawable name wins over the colour. A name that matches no drawable resource gives id
        // 0 and leaves no background, even if a colour is stored.
        if (!"0".equals(info.getBgDrawable())) {
            int id = getResources().getIdentifier(info.getBgDrawable(), "drawable",
                    getContext().getPackageName());
            if (id != 0) {
                // mutate gives this view its own drawable state, so the alpha set below does not
                // change the same drawable where it is used elsewhere.
                background = ContextCompat.getDrawable(getContext(), id).mutate();
            }
        } else if (info.getBgColor() != 0) {
            background = new ColorDrawable(info.getBgColor());
        }
        if (background != null) {
            // bgAlpha runs 0-255, as Drawable.setAlpha expects; unlike the text alpha, it is not a
            // percentage.
            background.setAlpha(info.getBgAlpha());
        }
        textView.setBackground(background);
    }

    /**
     * "L" and "R" align the text left and right; anything else centres it.
     */
    public void setTextGravity(String gravity) {
        info.setGravity(gravity);
        applyGravity();
    }

    public String getTextGravity() {
        return info.getGravity();
    }

    private void applyGravity() {
        String g = info.getGravity();
        int horizontal = "L".equals(g) ? Gravity.LEFT : "R".equals(g) ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        textView.setGravity(horizontal | Gravity.CENTER_VERTICAL);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        border.setVisibility(visibility);
        deleteHandle.setVisibility(visibility);
        rotateHandle.setVisibility(visibility);
        scaleHandle.setVisibility(visibility);
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    public void nudgeLeft() {
        moveTo(getX() - 1, getY());
    }

    public void nudgeRight() {
        moveTo(getX() + 1, getY());
    }

    public void nudgeUp() {
        moveTo(getX(), getY() - 1);
    }

    public void nudgeDown() {
        moveTo(getX(), getY() + 1);
    }

    private void moveTo(float x, float y) {
        // Both the view and the model move; every drag, nudge and scale goes through here.
        setX(x);
        setY(y);
        info.setX(x);
        info.setY(y);
    }

    /**
     * A touch brings the sticker to the front (the editors edit the last child) and leaves it
     * selected after the listener has cleared the other selections.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bringToFront();
                // Raw screen coordinates are used because the view itself moves under the finger
                // during the drag.
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                startX = getX();
                startY = getY();
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The new position is the start position plus the finger's movement: start x 100
                // and a finger moving from 300 to 340 gives x 140.
                moveTo(startX + event.getRawX() - startRawX, startY + event.getRawY() - startRawY);
                if (listener != null) {
                    listener.onTouchMove(this);
                    reportCentre();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                break;
        }
        // Every event also reaches the double-tap detector, and returning true keeps this view
        // receiving the rest of the gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void reportCentre() {
        // Compares the sticker's middle, taken from its layout size, with the picture's middle.
        // For example, in a 1000 px wide picture, a 200 px sticker at x 398 has its centre at 498,
        // which is within an 8 px slop at density 2.
        boolean onX = Math.abs(getX() + getLayoutParams().width / 2f - mainWidth / 2f) <= snapSlop;
        boolean onY = Math.abs(getY() + getLayoutParams().height / 2f - mainHeight / 2f) <= snapSlop;
        // Both axes aligned takes precedence over one axis, and onOtherXY reports neither, so the
        // listener gets exactly one centre call per move.
        if (onX && onY) {
            listener.onCenterXY(this);
        } else if (onX) {
            listener.onCenterX(this);
        } else if (onY) {
            listener.onCenterY(this);
        } else {
            listener.onOtherXY(this);
        }
    }

    /**
     * The finger's angle around the sticker's centre, in screen coordinates.
     */
    private double fingerAngle(MotionEvent event) {
        // The parent's screen position, plus the sticker's x and y, plus half its size, gives the
        // centre in the same raw coordinates as the event; rotation turns about that centre, so it
        // stays fixed.
        int[] origin = new int[2];
        ((View) getParent()).getLocationOnScreen(origin);
        float cx = origin[0] + getX() + getLayoutParams().width / 2f;
        float cy = origin[1] + getY() + getLayoutParams().height / 2f;
        // On screen axes, where y grows downward, atan2 gives -180 to 180 degrees increasing
        // clockwise, which is the same direction as View rotation.
        return Math.toDegrees(Math.atan2(event.getRawY() - cy, event.getRawX() - cx));
    }

    private final OnTouchListener rotateTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Keeps the parent from taking over the gesture, for example to scroll, while
                    // the handle is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Keeps the rotation continuous instead of jumping to the finger's angle.
                    rotationOffset = getRotation() - (float) fingerAngle(event);
                    if (listener != null) {
                        listener.onRotateDown(TextStickerView.this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Kept within -180..180, as the angle wraps past 180 degrees.
                    float rotation = (rotationOffset + (float) fingerAngle(event)) % 360;
                    // For example, a sticker at 30 degrees with the finger first at 90 gives an
                    // offset of -60, and the finger at 100 then gives 40. With an offset of 170
                    // and the finger at 30, the sum of 200 becomes -160.
                    setRotation(rotation > 180 ? rotation - 360 : rotation <= -180 ? rotation + 360 : rotation);
                    info.setRotation(getRotation());
                    if (listener != null) {
                        listener.onRotateMove(TextStickerView.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onRotateUp(TextStickerView.this);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * The sticker grows about its centre, along its own rotated axes, so the handle follows the
     * finger; neither side gets smaller than three handles.
     */
    private final OnTouchListener scaleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    startRawX = event.getRawX();
                    startRawY = event.getRawY();
                    startX = getX();
                    startY = getY();
                    startWidth = getLayoutParams().width;
                    startHeight = getLayoutParams().height;
                    if (listener != null) {
                        listener.onScaleDown(TextStickerView.this);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    double angle = Math.toRadians(getRotation());
                    float dx = event.getRawX() - startRawX;
                    float dy = event.getRawY() - startRawY;
                    // Turns the finger's screen movement into the sticker's own axes: at rotation
                    // 90, a finger moving 10 px down gives localX 10, which widens the sticker.
                    float localX = (float) (dx * Math.cos(angle) + dy * Math.sin(angle));
                    float localY = (float) (dy * Math.cos(angle) - dx * Math.sin(angle));
                    // Each side grows by twice the handle's movement, because the opposite side
                    // moves out by the same amount: localX 20 on a 300 px width gives 340. With
                    // handleSize 48, the floor is 144 px.
                    int width = Math.max(3 * handleSize, Math.round(startWidth + 2 * localX));
                    int height = Math.max(3 * handleSize, Math.round(startHeight + 2 * localY));
                    setSize(width, height);
                    info.setWidth(width);
                    info.setHeight(height);
                    // Moves the position back by half the growth so the centre stays put; a width
                    // change from 300 to 340 moves x 20 px left.
                    moveTo(startX - (width - startWidth) / 2f, startY - (height - startHeight) / 2f);
                    if (listener != null) {
                        listener.onScaleMove(TextStickerView.this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onScaleUp(TextStickerView.this);
                    }
                    break;
            }
            return true;
        }
    };
}
