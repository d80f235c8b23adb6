package com.dorrolio.economics.report.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with pinch zoom between 1x (the image fitted into the view) and 4x, and dragging
 * while zoomed. Touches still reach the view's own handling, so a long press fires as usual.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted image, kept between MIN_SCALE and MAX_SCALE.
     */
    private float currentScale = MIN_SCALE;

    public TouchImageView(Context context)
    {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the whole image in the view at 1x. Waits until both the image and the view size
     * are known.
     */
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }

        float imageWidth = drawable.getIntrinsicWidth();
        float imageHeight = drawable.getIntrinsicHeight();
        float fitScale = Math.min(getWidth() / imageWidth, getHeight() / imageHeight);

        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - imageWidth * fitScale) / 2f, (getHeight() - imageHeight * fitScale) / 2f);
        currentScale = MIN_SCALE;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // Only a zoomed image moves, and not while two fingers are scaling it.
                if (!scaleDetector.isInProgress() && currentScale > MIN_SCALE && getDrawable() != null)
                {
                    matrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                lastTouch.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouch.set(event.getX(remaining), event.getY(remaining));
                break;
        }

        // The view's own handling runs the long press, which a move past the touch slop cancels.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Tells a parent pager that a zoomed image still has hidden parts to the left (negative
     * direction) or the right, so a horizontal drag moves the image instead of the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction)
    {
        Drawable drawable = getDrawable();
        if (drawable == null || currentScale <= MIN_SCALE)
        {
            return false;
        }

        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float imageWidth = drawable.getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];

        if (direction < 0)
        {
            return transX < 0;
        }
        return transX + imageWidth > getWidth();
    }

    /**
     * Keeps the image covering the view where it is larger than the view, and centred where it
     * is smaller.
     */
    private void keepInBounds()
    {
        Drawable drawable = getDrawable();
        matrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];

        float dx = boundDelta(matrixValues[Matrix.MTRANS_X], drawable.getIntrinsicWidth() * scale, getWidth());
        float dy = boundDelta(matrixValues[Matrix.MTRANS_Y], drawable.getIntrinsicHeight() * scale, getHeight());
        matrix.postTranslate(dx, dy);
    }

    private static float boundDelta(float translation, float imageSize, float viewSize)
    {
        if (imageSize <= viewSize)
        {
            return (viewSize - imageSize) / 2f - translation;
        }
        if (translation > 0)
        {
            return -translation;
        }
        if (translation + imageSize < viewSize)
        {
            return viewSize - (translation + imageSize);
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // A pinch is no long press, and the pager must not take it as a page swipe.
            cancelLongPress();
            if (getParent() != null)
            {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return getDrawable() != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * detector.getScaleFactor()));
            float factor = newScale / currentScale;
            currentScale = newScale;

            matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInBounds();
            setImageMatrix(matrix);
            return true;
        }
    }
}
