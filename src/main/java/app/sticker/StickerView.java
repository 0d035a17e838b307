/*
 * Implements a movable, rotatable and resizable image layer as a RelativeLayout. It holds a main
 * image, a full-size border image and four corner handles: delete at top left, flip at top right,
 * rotate at bottom left and scale at bottom right. Dragging the whole view goes through a
 * DragTouchListener whose callbacks are forwarded to an optional StickerListener, while the rotate
 * and scale handles have their own touch listeners that change this view's rotation or layout
 * params. Image content comes through Glide, either from bytes the listener supplies or from a
 * file path. Appearance and placement are kept in fields and exported to, or restored from, a
 * StickerInfo.
 */
package app.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

import res.AnimRes;
import res.DimenRes;
import res.DrawableRes;
import touch.DragTouchListener;

/**
 * Implements DragCallback so that the DragTouchListener installed by applyLock(true) reports its
 * gestures to this view, which passes them on to the listener.
 */
public class StickerView extends RelativeLayout implements DragTouchListener.DragCallback {

    private ImageView scaleHandle,borderView,flipHandle,rotateHandle,deleteHandle;
    /**
     * viewWidth and viewHeight start at the sticker_default_size dimension in init and are
     * replaced on scale release and on restore. alphaProgress is a percent, where 100 means
     * opaque. For hueProgress, 0 and 360 are special cases in setHueProg.
     */
    private int color =0,handleSize,viewWidth,viewHeight,alphaProgress = 100,
            marginLeft =0,marginTop = 0,
            hueProgress = 1,lastAlphaProgress = 0,
            layerOrder = 0,blendMode = 0,filterType = 0,shadowType = 0,
            zIndex =0;
    private String colorType = "colored";
    private float rotation,flipRotationY;
    private Uri mainImageUri = null;
    /**
     * marginPosition holds "left,top" as written on scale release. lockState holds either
     * "UNLOCKED" or "LOCKED", as written by applyLock.
     */
    private String strPath = "",
            marginPosition ="0,0",
            lockState = "UNLOCKED",
            extraData ="";
    /**
     * When darkenWhenHidden is true, hiding the border also applies a dark color filter to the
     * main image. isSticker is updated from the StickerInfo type on restore.
     */
    private boolean darkenWhenHidden=false,isSticker=true; //by default we are adding sticker
    int offsetX=300,offsetY=300; //initial offset

    /**
     * Size of the area the sticker sits in, set through setMainSize. Restore compares the
     * sticker's size against it, and while it stays 0 any positive sticker size counts as larger.
     */
    float mainWidth=0,mainHeight=0;

    private boolean  hidden = false;
    private boolean borderVisible=false;
    private Context context;
    public ImageView mainImage;
    private String bgDrawablePath;
    /**
     * Mirrors the return value of the latest applyLock call.
     */
    public boolean unlocked=true;

    /**
     * Loaded at the end of init, so they are null until init has finished.
     */
    Animation borderShowAnim,imageFadeAnim,deleteAnim;

    /**
     * Field initializers run before this constructor body, so init overwrites the default
     * handleInset and handleMargin values, and both handle touch listeners already exist when init
     * attaches them.
     */
    public StickerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * These defaults are placeholders only: init replaces both with dimension resources in pixels.
     */
    private int handleInset = 35, handleMargin = 2;



    private StickerListener  listener=null;

    public interface StickerListener {
        void onTouchUp(View v);
        void onTouchMove(View v);
        void onTouchDown(View v);
        void onOtherXY(View v);
        void onCenterXY(View v);
        void onCenterY(View v);
        void onCenterX(View v);


        void onDelete();
        void onScaleUp(View v);
        void onScaleMove(View v);
        void onScaleDown(View v);
        void onRotateUp(View v);
        void onRotateMove(View v);
        void onRotateDown(View v);

        /**
         * setBgDrawable uses this to get the raw image bytes and hands them straight to Glide.
         */
        byte[] loadImageBytes(Context context, String fileName);

    }

    /**
     * Returns this so calls can be chained. A null listener is allowed, because every forward
     * checks for null first.
     */
    public StickerView setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onTouchUp(View v) {
        if (listener != null) {
            listener.onTouchUp(v);
        }
    }

    @Override
    public void onTouchMove(View v) {
        if (listener != null) {
            listener.onTouchMove(v);
        }
    }

    @Override
    public void onOtherXY(View v) {
        if (listener != null) {
            listener.onOtherXY(v);
        }
    }

    @Override
    public void onCenterY(View v) {
        if (listener != null) {
            listener.onCenterY(v);
        }
    }

    @Override
    public void onCenterXY(View v) {
        if (listener != null) {
            listener.onCenterXY(v);
        }
    }

    @Override
    public void onCenterX(View v) {
        if (listener != null) {
            listener.onCenterX(v);
        }
    }

    /**
     * The drag listener's touch-start callback is reported to the listener as onTouchDown.
     */
    @Override
    public void onTouchCallback(View v) {
        if (listener != null) {
            listener.onTouchDown(v);
        }
    }


    /**
     * Builds the child views in drawing order: border first so it sits behind, then the main
     * image, then the flip, rotate, delete and scale handles on top. Must run before any other
     * method, because every other method uses these children, dimensions and animations.
     */
    public void init(Context context) {
        this.context = context;
        mainImage=new ImageView(this.context);
        scaleHandle = new ImageView(this.context);
        borderView=new ImageView(this.context);
        flipHandle=new ImageView(this.context);
        rotateHandle = new ImageView(this.context);
        deleteHandle=new ImageView(this.context);
        // getDimension returns pixels as a float, and the int cast truncates the fraction.
        handleInset = (int)this.context.getResources().getDimension(DimenRes.sticker_handle_inset);
        handleMargin = (int)this.context.getResources().getDimension(DimenRes.sticker_handle_margin);
        handleSize = (int)this.context.getResources().getDimension(DimenRes.sticker_handle_size);
        viewWidth = (int)this.context.getResources().getDimension(DimenRes.sticker_default_size);
        viewHeight = (int)this.context.getResources().getDimension(DimenRes.sticker_default_size);


        scaleHandle.setImageResource(DrawableRes.sticker_scale);
        borderView.setImageResource(DrawableRes.sticker_border);
        flipHandle.setImageResource(DrawableRes.sticker_flip);
        rotateHandle.setImageResource(DrawableRes.sticker_rotate);
        deleteHandle.setImageResource(DrawableRes.sticker_delete);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth,viewHeight);    //whole sticker view
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); //content frame

        contentParams.setMargins(handleMargin,handleMargin,handleMargin,handleMargin);
        contentParams.addRule(RelativeLayout.END_OF);

        RelativeLayout.LayoutParams ivScaleParams = new RelativeLayout.LayoutParams(handleSize, handleSize); //for scale iv
        ivScaleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivScaleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        ivScaleParams.setMargins(handleMargin, handleMargin, handleMargin, handleMargin);

        RelativeLayout.LayoutParams ivFlipParams = new RelativeLayout.LayoutParams(handleSize,handleSize); //for flip handle
        ivFlipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivFlipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivFlipParams.setMargins(handleMargin, handleMargin, handleMargin, handleMargin);

        RelativeLayout.LayoutParams ivRotateParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
        ivRotateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivRotateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivRotateParams.setMargins(handleMargin, handleMargin, handleMargin, handleMargin);

        RelativeLayout.LayoutParams ivDeleteParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
        ivDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ivDeleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ivDeleteParams.setMargins(handleMargin, handleMargin, handleMargin, handleMargin);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The sticker starts as a square sticker_default_size wide and tall.
        setLayoutParams(params);

        setBackgroundResource(DrawableRes.sticker_background);
        addView(borderView);
        borderView.setLayoutParams(backParams);
        borderView.setScaleType(ImageView.ScaleType.FIT_XY);
        borderView.setTag("border_iv");
        addView(mainImage);
        mainImage.setLayoutParams(contentParams);

        //flip iv
        addView(flipHandle);
        flipHandle.setLayoutParams(ivFlipParams);
        flipHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the horizontal mirror: -180 becomes 0, and any other value, including 0,
                // becomes -180.
                mainImage.setRotationY(mainImage.getRotationY() == -180.0f ? 0 : -180.0f);
                mainImage.invalidate();
                requestLayout();
            }
        });

        addView(rotateHandle);
        rotateHandle.setLayoutParams(ivRotateParams);
        rotateHandle.setOnTouchListener(rotateTouchListener);

        addView(deleteHandle);
        deleteHandle.setLayoutParams(ivDeleteParams);
        deleteHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The parent is captured at click time, and the view is removed from it only when
                // the delete animation ends. onDelete below therefore fires while the sticker is
                // still attached.
                final ViewGroup parent = (ViewGroup) getParent();
                deleteAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //remove the sticker once the delete animation has finished
                        parent.removeView(StickerView.this);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                mainImage.startAnimation(deleteAnim);

                setBorderVisibility(false);
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });

        addView(scaleHandle);
        scaleHandle.setLayoutParams(ivScaleParams);
        scaleHandle.setOnTouchListener(scaleTouchListener);
        scaleHandle.setTag("scale_iv");

        // Rotation read from the view at construction time. Restore overwrites it with the stored
        // value.
        rotation = getRotation();

        //load anims
        borderShowAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.sticker_border_show);
        imageFadeAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.sticker_fade);
        deleteAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.sticker_delete);

        // New stickers start unlocked, which installs the drag listener.
        unlocked = applyLock(true);


    }

    /**
     * State of one rotate gesture. The values are set on ACTION_DOWN and read on each ACTION_MOVE.
     */
    double startRotation=0;
    double startAngle=0;
    double angleOffset=0;
    float centerX=0,centerY=0;
    double currentAngle=0;

    /**
     * Turns the sticker by the change in the finger's angle around the sticker's center, measured
     * in screen coordinates. Returning true for every event keeps the later MOVE and UP events of
     * the gesture coming to this handle.
     */
    private OnTouchListener rotateTouchListener=new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // v is the rotate handle, so its parent is this sticker. Asking the sticker to
            // disallow interception passes the request up to its ancestors, which stops a
            // container from taking over the gesture.
            StickerView parent = ((StickerView) v.getParent());

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);

                    if (listener != null)
                        listener.onRotateDown(StickerView.this);

                    Rect rect = new Rect();
                    ((View) v.getParent()).getGlobalVisibleRect(rect);
                    centerX = rect.exactCenterX();
                    centerY = rect.exactCenterY();
                    startRotation = ((View) v.getParent()).getRotation();
                    // atan2 gives the direction from the finger to the center, in degrees from
                    // -180 to 180.
                    startAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;
                    // The offset makes the first move keep the current rotation. For example, with
                    // startRotation 30 and startAngle 45 the offset is -15, so a finger that
                    // reaches angle 60 produces a rotation of 45.
                    angleOffset = startRotation - startAngle;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    if (listener != null) {
                        listener.onRotateMove(StickerView.this);
                    }

                    currentAngle = Math.atan2(centerY - event.getRawY(), centerX - event.getRawX()) * 180 / Math.PI;
                    // Because of the offset, this can fall outside -180 to 180. Values near 270 or
                    // -270 are not snapped by the checks below.
                    float newAngle = (float) (currentAngle + angleOffset);

                    ((View) v.getParent()).setRotation(newAngle);
                    ((View) v.getParent()).invalidate();
                    ((View) v.getParent()).requestLayout();


                    // Snap targets. Each check tests the pre-snap angle (rawAngle), ignoring its sign,
                    // against a 5 degree window. For example, 87 snaps to 90 and -93 snaps to -90.
                    // The sign of the original angle decides the sign of the snapped value.
                    float snap90=90;
                    // The rotation is set twice per move, first unsnapped and then snapped. The
                    // three windows do not overlap, so at most one snap applies.
                    float snap0=0;
                    float snap180=180;
                    float rawAngle=newAngle;
                    if (Math.abs(snap90 - Math.abs(rawAngle)) <= 5) {
                        //rotation is close to 90 degrees, set it to exactly 90 to snap
                        if(rawAngle>0){
                            newAngle=90;
                        }else{
                            newAngle=-90;
                        }

                    }
                    if (Math.abs(snap0 - Math.abs(rawAngle)) <= 5) {
                        //rotation is close to 0 degrees, set it to exactly 0 to snap
                        if(rawAngle>0){
                            newAngle=0;
                        }else{
                            // An angle in the window at or below zero, such as -3, snaps to
                            // negative zero.
                            newAngle=-0.0f;
                        }
                    }
                    if (Math.abs(snap180 - Math.abs(rawAngle)) <= 5) {
                        //rotation is close to 180 degrees, set it to exactly 180 to snap
                        if(rawAngle>0){
                            newAngle=180;
                        }else{
                            newAngle=-180;
                        }
                    }

                    ((View) v.getParent()).setRotation(newAngle);

                    break;

                case MotionEvent.ACTION_UP:
                    if (listener != null)
                        listener.onRotateUp(StickerView.this);
                    break;
            }

            return true;
        }
    };

    /**
     * Gesture start values for the scale handle. The start margins are declared further down.
     */
    int startWidth,startHeight;
    int touchStartX, touchStartY;

    /**
     * Resizes the sticker symmetrically around its center. The finger's drag vector is projected
     * onto the sticker's own rotated axes, and each side grows by that projection.
     */
    private OnTouchListener scaleTouchListener=new View.OnTouchListener() {
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {

            StickerView parent = ((StickerView) v.getParent());


            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (StickerView.this).getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);

                    if (listener != null)
                        listener.onScaleDown(StickerView.this);

                    StickerView.this.invalidate();
                    touchStartX = touchX;
                    touchStartY = touchY;
                    startWidth = (StickerView.this.getWidth());
                    startHeight = (StickerView.this.getHeight());

                    startLeftMargin = params.leftMargin;
                    startTopMargin = params.topMargin;

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    if (listener != null) {
                        listener.onScaleMove(StickerView.this);
                    }

                    // Adding 360 to a negative angle changes neither its cosine nor its sine. It
                    // only brings the value into the range 0 to 360.
                    float angle = (float) Math.toDegrees(Math.atan2(touchY - touchStartY, touchX - touchStartX));
                    if (angle < 0) {
                        angle += 360;
                    }
                    int dx = touchX - touchStartX;
                    int dy = touchY - touchStartY;
                    // Splits the drag length into parts along the rotated width and height axes.
                    // With rotation 0 and a drag of (30,40), the length is 50 at about 53.13
                    // degrees, so deltaW is 30 and deltaH is 40, truncated to int.
                    int deltaW = (int) (Math.sqrt(dx * dx + dy * dy) * Math.cos(Math.toRadians(angle - StickerView.this.getRotation())));
                    int deltaH = (int) (Math.sqrt(dx * dx + dy * dy) * Math.sin(Math.toRadians(angle - StickerView.this.getRotation())));

                    // Modify the view dimensions and position to enlarge from the center
                    int newWidth = startWidth + 2 * deltaW;
                    int newHeight = startHeight + 2 * deltaH;
                    // Each axis is applied only while it stays above twice the inset plus the
                    // margin. Below that floor the axis keeps its last accepted size, while the
                    // other axis can still change.
                    if (newWidth > handleInset * 2 + handleMargin) {
                        params.width = newWidth;
                        params.leftMargin = startLeftMargin - deltaW;
                    }
                    if (newHeight > handleInset * 2 + handleMargin) {
                        params.height = newHeight;
                        params.topMargin = startTopMargin - deltaH;
                    }
                    StickerView.this.setLayoutParams(params);


                    // Triggers this view's long-click handling on every move event of the scale
                    // gesture.
                    StickerView.this.performLongClick();

                    break;

                case MotionEvent.ACTION_UP:

                    // Stores the final size and margins so that marginPosition and later restores
                    // can use them. For example, margins of -30 and -40 give "-30,-40".
                    viewWidth = StickerView.this.getLayoutParams().width;
                    viewHeight = StickerView.this.getLayoutParams().height;
                    marginLeft = ((RelativeLayout.LayoutParams) StickerView.this.getLayoutParams()).leftMargin;
                    marginTop = ((RelativeLayout.LayoutParams) StickerView.this.getLayoutParams()).topMargin;
                    marginPosition = String.valueOf(marginLeft) + "," + String.valueOf(marginTop);

                    if (listener != null)
                        listener.onScaleUp(StickerView.this);

                    break;
            }
            return true;
        }
    };


    /**
     * Loads only when a listener exists. Without one, the path is still recorded and the fade
     * animation still plays. Caching is turned off so that fresh bytes are decoded on every call.
     * If the load throws one of the caught errors, the path and the animation steps are skipped.
     */
    public void setBgDrawable(String path) {
    
        try {

            if (listener != null) {
                byte[] imageBytes = listener.loadImageBytes(context, path);

                Glide.with(context)
                        .load(imageBytes)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(
                                (int) context.getResources().getDimension(DimenRes.sticker_default_size),
                                (int) context.getResources().getDimension(DimenRes.sticker_default_size)
                        )
                        .placeholder(DrawableRes.sticker_placeholder)
                        .error(DrawableRes.sticker_placeholder)
                        .into(mainImage);
            }
            this.bgDrawablePath = path;
            mainImage.startAnimation(imageFadeAnim);

        } catch (OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }



    /**
     * Layout margins recorded at the start of a scale gesture.
     */
    int startLeftMargin, startTopMargin;

    /**
     * The nudge methods move by one pixel through translation. Layout margins and marginPosition
     * are left unchanged.
     */
    public void nudgeUp() {
        setY(getY() - 1);
    }

    public void nudgeDown() {
        setY(getY() + 1);
    }

    public void nudgeLeft() {
        setX(getX() - 1);
    }

    public void nudgeRight() {
        setX(getX() + 1);
    }

    /**
     * Showing does its work only when the border is not already visible, so repeated calls do not
     * restart the show animation. Hiding always runs, and it clears the background by setting
     * resource 0.
     */
    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;

        //show or hide the border, the handles and the background
        if (visible) {
            if (borderView.getVisibility() != View.VISIBLE) {
                //then set it visible

                borderView.setVisibility(View.VISIBLE);
                scaleHandle.setVisibility(View.VISIBLE);
                flipHandle.setVisibility(View.VISIBLE);
                rotateHandle.setVisibility(View.VISIBLE);
                deleteHandle.setVisibility(View.VISIBLE);
                this.setBackgroundResource(DrawableRes.sticker_background);

           mainImage.startAnimation(borderShowAnim);
            }
        } else {
            //hide border, handles, flip rotate delete elements

            borderView.setVisibility(View.GONE);
            scaleHandle.setVisibility(View.GONE);
            flipHandle.setVisibility(View.GONE);
            rotateHandle.setVisibility(View.GONE);
            deleteHandle.setVisibility(View.GONE);
            this.setBackgroundResource(0);
            // Showing the border again does not remove this dark filter.
            if (darkenWhenHidden)
            mainImage.setColorFilter(Color.parseColor("#303828"));
        }
    }

    /**
     * The color is stored only if applying the filter did not throw.
     */
    public void setColor(int color) {
        try {
            mainImage.setColorFilter(color);
            this.color = color;
        } catch (Exception ex) {

        }

    }
    public void setMainImageBitmap(Bitmap bitmap){
        mainImage.setImageBitmap(bitmap);
    }
    /**
     * The stored Uri is exported later by getComponentInfoWithMargin.
     */
    public void setMainImageUri(Uri uri) {
        this.mainImageUri = uri;
        mainImage.setImageURI(uri);
    }

    public Uri getMainImageUri() {
        return mainImageUri;
    }

    /**
     * Records the requested value as lastAlphaProgress. applyAlpha then stores it as
     * alphaProgress.
     */
    public void setAlphaProg(int progress) {

        this.lastAlphaProgress = progress;
        applyAlpha(this.lastAlphaProgress);
    }

    public void setMainOffset(float x, float y) {
        offsetY =(int)y;
        offsetX=(int)x;
    }

    public void setColorType(String type) {
        this.colorType = type;
    }


    /**
     * The progress is stored even before the filter is chosen. A value of 0 gives white and 360
     * gives black, and any other value uses the color from ColorUtils.hueToColor.
     */
    public void setHueProg(int progress) {

        this.hueProgress=progress;

        if(progress==0) {
            mainImage.setColorFilter(Color.WHITE);
        }else if(progress==360){
            mainImage.setColorFilter(Color.BLACK);
        } else {
            int color = ColorUtils.hueToColor(progress);
            mainImage.setColorFilter(color);

        }

    }

    /**
     * Loads the file through Glide with caching off, at the default sticker size. Unlike
     * setBgDrawable, the path is recorded and the fade animation plays even when the load throws.
     */
    public void setStrPath(String strPath) {
        try {

            File colorSticker = new File(strPath);

            Glide.with(context)
                    .load(colorSticker.getAbsoluteFile())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(
                            (int) context.getResources().getDimension(DimenRes.sticker_default_size),
                            (int) context.getResources().getDimension(DimenRes.sticker_default_size)
                    )
                    .centerCrop()
                    .placeholder(DrawableRes.sticker_placeholder)
                    .error(DrawableRes.sticker_placeholder)
                    .into(mainImage);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        this.strPath = strPath;
        mainImage.startAnimation(imageFadeAnim);
    }

    public void applyAlpha(int progress) {
        try {
            // Converts a percent to a view alpha. For example, 50 becomes 0.5f and 100 becomes
            // fully opaque.
            float a = (float) progress / 100;
            mainImage.setAlpha(a);
            alphaProgress = progress;
        } catch (Exception ex) {

        }

    }




    /**
     * Exports the main image's own geometry rather than the whole sticker's. The position is the
     * sticker's X or Y plus the image's offset inside it, and the size is the image's measured
     * size without the handle margins. Rotation is taken from the whole sticker, and the flip is
     * taken from the image's Y rotation.
     */
    public StickerInfo getComponentInfoWithMargin() {
        StickerInfo si = new StickerInfo();

        //offset included with his view absolute position
        si.setX(getX() + mainImage.getX());
        si.setY(getY() + mainImage.getY());
        si.setWidth(mainImage.getWidth());
        si.setHeight(mainImage.getHeight());
        si.setBgDrawable(bgDrawablePath);
        si.setColor(color);
        si.setImageUri(mainImageUri);
        si.setAlphaProgress(alphaProgress);
        si.setColorType(colorType);

        si.setRotation(getRotation());
        si.setRotationY(mainImage.getRotationY());

        si.setLayerOrder(layerOrder);
        si.setBlendMode(blendMode);
        si.setFilterType(filterType);
        si.setShadowType(shadowType);
        si.setStrPath(strPath);
        si.setHueProgress(hueProgress);
        si.setZIndex(zIndex);
        si.setMarginPosition(marginPosition);
        si.setLockState(lockState);
        si.setExtraData(extraData);


        return si;
    }

    public StickerInfo getComponentInfo() {
        return getComponentInfoWithMargin();
    }

    /**
     * Return the area size set through setMainSize.
     */
    public float getMainWidth() {
        return mainWidth;
    }

    public float getMainHeight() {
        return mainHeight;
    }

    public String getColorType() {
        return colorType;
    }

    public int getAlphaProg() {
        return alphaProgress;
    }

    public int getHueProg() {
        return hueProgress;
    }

    /**
     * Returns the last requested border state, not the border view's actual visibility.
     */
    public boolean getBorderVisbilty() {
        return borderVisible;
    }

    public int getColor() {
        return color;
    }

    public void setMainSize(float width, float height) {
        mainWidth=width;
        mainHeight=height;
    }

    /**
     * Unlocking installs a new DragTouchListener on every call, and locking removes the touch
     * listener so the sticker cannot be dragged. The handles keep their own listeners in both
     * cases. Returns true when the sticker is unlocked.
     */
    public boolean applyLock(boolean unlock) {
        if(unlock){
            lockState="UNLOCKED";
            this.setOnTouchListener(new DragTouchListener(context).setEnabled(true).setCallback(this));
            return true; //it is not locked
        }else{
            lockState="LOCKED";
            this.setOnTouchListener(null);
            return false; //it is locked
        }
    }
    public void setComponentInfo(StickerInfo info) {
        setComponentInfoWithMargin(info);
    }

    /**
     * Rebuilds the sticker from a StickerInfo written by getComponentInfoWithMargin. setMainSize
     * should be called first, because the margin adjustment below compares the sticker against
     * mainWidth and mainHeight.
     */
    public void setComponentInfoWithMargin(StickerInfo info) {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // Insets the main image by handleInset on every side, so the view size is the stored size
        // plus twice that inset. For example, a width of 200 with an inset of 35 gives 270.
        lp1.setMargins(handleInset,handleInset,handleInset,handleInset);
        lp1.addRule(RelativeLayout.END_OF);
        mainImage.setLayoutParams(lp1);


        viewWidth = info.getWidth()+(handleInset*2);
        viewHeight = info.getHeight()+(handleInset*2);
        bgDrawablePath = info.getBgDrawable();
        mainImageUri = info.getImageUri();
        rotation = info.getRotation();
        color = info.getColor();
        flipRotationY = info.getRotationY();
        alphaProgress=info.getAlphaProgress();
        strPath = info.getStrPath();
        colorType=info.getColorType();
        hueProgress=info.getHueProgress();
        marginPosition=info.getMarginPosition();
        lockState=info.getLockState();


        // A file path takes precedence, and the background bytes are loaded only when the path is
        // empty.
        if(!strPath.equals("")){
            setStrPath(strPath);
        }else if(!bgDrawablePath.equals("")){
            setBgDrawable(bgDrawablePath);
        }

        // Stickers with colorType "white" use the stored color filter, and all other types use the
        // hue.
        if(colorType.equals("white")){
            setColor(color);
        }else{
            setHueProg(hueProgress);
        }

        this.setRotation(rotation);
        applyAlpha(alphaProgress);


        // When the sticker is wider than the area, the left margin goes negative and X is shifted
        // right by the same amount. For example, with mainWidth 500 and viewWidth 600, leftMargin
        // becomes -100 and X becomes info.x - inset + 100. Otherwise, subtracting the inset puts
        // the main image's left edge at info.x.
        if(viewWidth>mainWidth){
            ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = (int)(mainWidth-viewWidth);
            this.setX(info.getX()-handleInset+((mainWidth-viewWidth)*-1));
        }else {
            this.setX(info.getX() - handleInset);
        }

        if(viewHeight>mainHeight){
            ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = (int)(mainHeight-viewHeight);
            this.setY(info.getY()-handleInset+((mainHeight-viewHeight)*-1));
        }else {
            this.setY(info.getY() - handleInset);
        }




        // The layout params are changed in place. These sizes take effect on the next layout pass.
        getLayoutParams().width = viewWidth;
        getLayoutParams().height = viewHeight;


        // A "SHAPE" hides the flip handle and a "STICKER" shows it. Any other type leaves the flip
        // handle and isSticker as they were.
        if("SHAPE".equals(info.getType())){
            flipHandle.setVisibility(View.GONE);
            isSticker=false;
        }

        if("STICKER".equals(info.getType())){
            flipHandle.setVisibility(View.VISIBLE);
            isSticker=true;
        }


        // Any lock state other than "LOCKED" restores the sticker as unlocked.
        if("LOCKED".equals(lockState)){
            unlocked=applyLock(false);
        }else{
            unlocked=applyLock(true);
        }


        // The flip is applied to the main image only, and last in the restore.
        this.mainImage.setRotationY(flipRotationY);
    }


}
