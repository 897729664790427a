/*
 * Keeps two matrices. baseMatrix fits the drawable into the padded view as FIT_CENTER does, and
 * suppMatrix holds the user's zoom and pan. applyMatrix multiplies them into drawMatrix, limits
 * the pan and hands the result to ImageView. Nothing changes until enable() switches to the MATRIX
 * scale type. After that, a new drawable resets the zoom and a size change refits the base. Pinch
 * zoom stays between 1x and 4x of the fitted size, double tap toggles between 2.5x and fitted, and
 * dragging works only while zoomed.
 */
package com.telvolio.webapp.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：enable() 之后支持双指缩放、双击放大/还原和放大后拖动。
 * 图片先居中适配 View（同 FIT_CENTER），再叠加手势缩放矩阵。
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /**
     * Private to this class and separate from View.isEnabled(); only enable() sets it, and nothing
     * here clears it.
     */
    private boolean enabled;
    //图片适配到 View 的矩阵
    private final Matrix baseMatrix = new Matrix();
    //手势缩放/平移矩阵
    private final Matrix suppMatrix = new Matrix();
    /**
     * Rebuilt from scratch on each applyMatrix as base followed by supp.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for reading suppMatrix in getScale, reused so no array is allocated per touch
     * event.
     */
    private final float[] values = new float[9];
    /**
     * Scratch rectangle holding the drawable's bounds after mapping through drawMatrix.
     */
    private final RectF rect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScale reads only suppMatrix, so 1 means the fitted size whatever the base
                // scale is.
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is clamped so the total zoom stays within [1, MAX_SCALE]. For
                // example, at scale 3 a pinch factor of 1.5 would give 4.5, so the factor becomes
                // 4/3 and the zoom lands exactly on 4.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling around the fingers' focus point keeps the content under them in place;
                // applyMatrix then pulls any exposed edge back.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fitted is undone in one tap. At fitted size the image jumps to
                // 2.5x around the tapped point, and setScale also drops any leftover pan.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // The gesture detector reports distance as old position minus new, so it is
                    // negated to move the image with the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    /**
     * 打开缩放
     */
    public void enable() {
        enabled = true;
        // ImageView applies setImageMatrix only in MATRIX mode. The base is fitted now in case a
        // drawable and a size are already present.
        setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // super runs first so updateBaseMatrix sees the new drawable, and clearing suppMatrix
        // stops the old zoom from carrying over.
        super.setImageDrawable(drawable);
        if (enabled) {
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // setFrame runs during layout; the changed flag skips refitting when the frame did not
        // move or resize.
        boolean changed = super.setFrame(l, t, r, b);
        if (enabled && changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before enable() or without a drawable, touches get ImageView's default handling.
        if (!enabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event: the scale detector handles two-finger pinches, and the
        // gesture detector handles double taps and one-finger drags.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        //放大时自己处理拖动，不让 ViewPager 翻页
        if (getParent() != null) {
            // The parent may take the gesture again only at fitted size with one finger down, so a
            // plain swipe still reaches a paging parent.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Only MSCALE_X is read. Every scale applied here uses equal X and Y factors, so it stands
        // for both axes.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The fit is skipped until both the view and the drawable have a positive size; a later
        // setFrame or setImageDrawable runs it again.
        if (d == null || viewWidth <= 0 || viewHeight <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // For example, a 1000x500 image in a 500x800 view is scaled by 0.5 to 500x250 and moved
        // down (800 - 250) / 2 = 275 to center it.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    /**
     * 限制平移范围后把 base * supp 设给 ImageView
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        // postConcat applies supp after base, so gesture focus points and pan distances work in
        // view coordinates.
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        // On each axis, an image no larger than the view is centered. A larger one is shifted only
        // if it leaves a gap at an edge. For example, in a view 500 wide, an image mapped to
        // left=40, right=1040 gets dx = -40, which aligns its left edge.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction is also added to suppMatrix, so the next gesture starts from the limited
        // position and not just the drawn one.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }
}
