/*
 * When the circle flag is on, draws the current drawable as a circle that fills the shorter side
 * of the padded content area. The image is scaled so its short side spans the diameter, then
 * centered. Otherwise, or when no bitmap can be obtained, ImageView draws as usual. A
 * BitmapDrawable's bitmap is used directly; any other drawable is rendered once into a bitmap,
 * which is kept until a different drawable object is shown.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 左侧菜单头像：setCircleImageView(true) 时把图片按居中裁剪画成圆形，否则按普通 ImageView 显示
 */
public class CircleImageView extends ImageView {

    private boolean circle;
    /**
     * Reused on every draw; only its shader is replaced each time.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    //非 BitmapDrawable（如 Glide 的 GifDrawable）转成的位图
    private Drawable cachedDrawable;
    /**
     * Paired with cachedDrawable; both are replaced together in getBitmap.
     */
    private Bitmap cachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleImageView(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!circle || drawable == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = getBitmap(drawable);
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a 200x120 content area gives radius 60, centered at (paddingLeft + 100,
        // paddingTop + 60).
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        //居中裁剪：图片短边铺满圆的直径
        float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For example, a 400x300 bitmap in a circle of radius 60 gets scale 120/300 = 0.4 and
        // becomes 160x120. The translate then puts its center on (cx, cy), and 20 px on each side
        // fall outside the circle.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters outside the bitmap's edges. The scaled bitmap already covers the
        // whole circle, so only real pixels are painted.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, bitmapPaint);
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is matched by object identity, so the stored bitmap is reused only while the
        // very same drawable is shown; a new drawable is rendered again.
        if (drawable == cachedDrawable) {
            return cachedBitmap;
        }
        // A drawable without an intrinsic size (such as one reporting -1) is rendered at the
        // view's size. If that is still 0 before layout, null makes onDraw fall back to ImageView.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The drawable's bounds are copied and restored after drawing, so ImageView's own
        // placement of the drawable is unchanged.
        Rect bounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        drawable.setBounds(bounds);
        cachedDrawable = drawable;
        cachedBitmap = bitmap;
        return bitmap;
    }
}
