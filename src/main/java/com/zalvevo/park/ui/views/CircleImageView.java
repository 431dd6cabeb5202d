/*
 * Draws the ImageView's image, then covers everything outside a centered circle with an opaque
 * white overlay and adds a ring in the primary color, so the image shows through a round window.
 * onSizeChanged allocates an offscreen bitmap the size of the view. onDraw rebuilds the overlay in
 * that bitmap on every pass: a white fill with a transparent circular hole, drawn after the image
 * and the ring. onDraw relies on onSizeChanged having run first, since mBitmap and mCanvas start
 * out null.
 */
package com.zalvevo.park.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvevo.park.R;

public class CircleImageView extends ImageView {

    private static final String TAG = "CIRCLEIMGVIEW";

    /* This is the fraction of the view's width that the circle's width will be. */
    public static final double CIRCLE_VIEW_WIDTH_PERCENT = 0.8;

    // ============================================================================================

    private Paint
            mEraserPaint,
            mStrokePaint;

    /**
     * Full-view overlay bitmap and the canvas bound to it; both are replaced together whenever the
     * size changes.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;

    // ============================================================================================

    public CircleImageView(Context context) {

        super(context);

        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init();
    }

    // ============================================================================================

    private void init() {

        mStrokePaint = new Paint();
        mStrokePaint.setColor(getResources().getColor(R.color.primary));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(12);
        mStrokePaint.setAntiAlias(true);

        mEraserPaint = new Paint();
        // CLEAR sets every pixel it covers to fully transparent, which is how the hole is cut in
        // the white overlay.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setAntiAlias(true);
    }

    // ============================================================================================


    @Override
    protected void onSizeChanged (int width, int height, int oldw, int oldh) {

        if (width != oldw || height != oldh) {

            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);

        }

        super.onSizeChanged(width, height, oldw, oldh);
    }

    // ============================================================================================

    @Override
    protected void onDraw (Canvas canvas) {

        int padL = this.getPaddingLeft();
        int padR = this.getPaddingRight();
        int padT = this.getPaddingTop();
        int padB = this.getPaddingBottom();
        int viewWidth = this.getWidth() - (padL + padR);
        int viewHeight = this.getHeight() - (padB + padT);

        int width =  (int) (viewWidth * CIRCLE_VIEW_WIDTH_PERCENT);
        int height =  viewHeight;
        int radius =  width / 2;

        // Shifts the circle right by half of the unused fifth of the content width. For example, a
        // 200 px content width gives a 160 px circle with radius 80 and an offset of about 20
        // after the (int) truncation, which centers it horizontally.
        padL += (int)((1 - CIRCLE_VIEW_WIDTH_PERCENT) * viewWidth) / 2;

        mBitmap.eraseColor(Color.TRANSPARENT);

        mCanvas.drawColor(Color.WHITE);
        mCanvas.drawCircle(width / 2 + padL, height/2  + padT, radius, mEraserPaint);

        super.onDraw(canvas);
        // The overlay drawn next has its hole at exactly this radius, so only the inner half of
        // the 12 px stroke stays visible.
        canvas.drawCircle(width / 2 + padL, height / 2 + padT, radius, mStrokePaint);
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }
}
