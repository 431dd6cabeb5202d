/*
 * Paints a circle framed by a soft glow in a settable color. A radial-gradient disc is transparent
 * inside and shades from the glow color to white outward, a primary-colored ring sits inside it,
 * and a white overlay with a circular hole hides everything past the glow. setGlowColor only
 * records a target color and invalidates; onDraw applies it. onDraw rebuilds the gradient paint
 * whenever mGlowPaint is null, which happens on the first draw, after a size change and after a
 * color change. Every transition mode resolves to an immediate switch, and onDraw needs
 * onSizeChanged to have allocated the overlay bitmap first.
 */
package com.zalvevo.park.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalvevo.park.R;

public class CircleView extends View {

    private static final String TAG = "CIRCLEVIEW";

    /* This is the fraction of the view's width that the circle's width will be. */
    public static final double CIRCLE_VIEW_WIDTH_PERCENT = 0.8;

    // ============================================================================================

    /** Transition from one color to another immediately. */
    public final int COLOR_TRANSITION_IMMEDIATE = 0x00000000;

    /** Slowly fade from one color to another. */
    public final int COLOR_TRANSITION_SLOW = 0x00000001;

    /** Quickly fade from one color to another. */
    public final int COLOR_TRANSITION_FAST = 0x00000002;


    private Paint
            mGlowPaint,
            mEraserPaint,
            mStrokePaint;

    /**
     * Glow band width in pixels. The glow disc and the overlay hole reach this far past the
     * radius, the ring is drawn this far inside it, and four times this value sets where the
     * gradient turns from transparent to color.
     */
    private final float mGlowWidth = 10;

    private RadialGradient mGlowShader;

    /**
     * mGlowColor is the color the current shader was built with and mTargetColor the one last
     * requested; onDraw brings the first up to the second.
     */
    private int
            mSourceColor,
            mTargetColor,
            mGlowColor,
            mColorTransitionMode = COLOR_TRANSITION_IMMEDIATE;

    private Bitmap mBitmap;
    private Canvas mCanvas;

    // ============================================================================================

    public CircleView (Context context) {

        super(context);

        init();
    }

    public CircleView(Context context, AttributeSet attrs) {

        super(context, attrs);

        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {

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
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setAntiAlias(true);

        // Default color is accent, if a different color is set with a call to
        // setGlowColor then the default will be immediately replaced.
        mGlowColor = getResources().getColor(R.color.accent);
        mTargetColor = mGlowColor;
        mSourceColor = mGlowColor;
    }

    // ============================================================================================


    @Override
    protected void onSizeChanged (int width, int height, int oldw, int oldh) {

        if (width != oldw || height != oldh) {

            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            mCanvas = new Canvas(mBitmap);

            // The glow's center and radius follow the size, so the shader is rebuilt in onDraw.
            mGlowPaint = null;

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

        padL += (int)((1 - CIRCLE_VIEW_WIDTH_PERCENT) * viewWidth) / 2;

        // Update Glow Color if it is different from current target color
        if (mTargetColor != mGlowColor) {
            // Both branches adopt the target and drop the paint, so the shader below is rebuilt in
            // the new color; the default branch also logs the mode it could not honor.
            switch (mColorTransitionMode) {
                case COLOR_TRANSITION_IMMEDIATE:
                    mGlowColor = mTargetColor;
                    mGlowPaint = null;
                    break;
                default:
                    Log.d (TAG, "Unsupported mode... revert to immediate transition...");
                    mGlowColor = mTargetColor;
                    mGlowPaint = null;
            }
        }

        if (mGlowPaint == null) {
            mGlowPaint = new Paint();
            mGlowPaint.setStyle(Paint.Style.FILL);
            // With a 160 px circle, the gradient radius is 80 + 10 = 90 and the stop fraction is
            // (160 - 40) / 160 = 0.75. The disc therefore stays transparent out to 67.5 px, turns
            // to the glow color there and fades to white by 90 px.
            updateGlowShader (width /  2 + padL,
                              height /  2  + padT,
                              radius + mGlowWidth,
                              (width - mGlowWidth * 4) / width);
        }

        mBitmap.eraseColor(Color.TRANSPARENT);

        mCanvas.drawColor(Color.WHITE);
        // The hole matches the glow disc's radius, so the overlay trims exactly the area outside
        // the glow.
        mCanvas.drawCircle(width / 2 + padL, height/2  + padT, radius + mGlowWidth, mEraserPaint);

        canvas.drawCircle(width / 2 + padL, height/2  + padT, radius + mGlowWidth, mGlowPaint);
        // With radius 80, this ring is centered at 70 and, being 12 px wide, covers 64 to 76, over
        // the glow's hard edge at 67.5.
        canvas.drawCircle(width / 2 + padL, height / 2 + padT, radius - mGlowWidth, mStrokePaint);
        canvas.drawBitmap(mBitmap, 0, 0, null);

        super.onDraw(canvas);
    }

    /**
     * Needs mGlowPaint to be non-null. width is a fraction of radius, not pixels: the gradient is
     * transparent up to just below it, jumps to mGlowColor at it and blends to white at the full
     * radius. The tiny offset keeps the stops ascending while making the edge look hard.
     */
    public void updateGlowShader (float centerX, float centerY, float radius, float width) {
        mGlowPaint.setShader(new RadialGradient(centerX,
                                         centerY,
                                         radius,
                                         new int[] { Color.TRANSPARENT, Color.TRANSPARENT, mGlowColor, Color.WHITE },
                                         new float[] { 0, width - 0.0000001f, width, 1 },
                                         Shader.TileMode.CLAMP));
        mGlowPaint.setAntiAlias(true);
    }

    /**
     * Repeating the current target does nothing and causes no redraw. Otherwise the shown color is
     * kept in mSourceColor, the target is stored, the mode is reset to immediate, and invalidate
     * schedules the onDraw that applies it.
     */
    public void setGlowColor (int glowColor) {

        if (glowColor != mTargetColor) {

            mSourceColor = mGlowColor;
            mTargetColor = glowColor;

            // TODO: set mColorTransitionMode to appropriate mode
            mColorTransitionMode = COLOR_TRANSITION_IMMEDIATE;
            invalidate();
        }
    }
}
