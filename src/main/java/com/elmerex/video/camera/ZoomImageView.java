/*
 * Shows a bitmap, first scaled to the display width, then draws it fitted and centred, zooms it
 * with two fingers and pans it with one. onTouchEvent only updates the shared state (mode,
 * deltaX/deltaY, scale, scaleRatio, focus point) and calls invalidate. onDraw picks a drawing
 * routine by mode, and that routine rebuilds imageMatrix and writes back translateX/translateY and
 * imageWidth/imageHeight, which the next touch reads for clamping. Touches are refused until
 * drawFitted has run with a bitmap, because that is where initialized, scale and minScale get set.
 */
package com.elmerex.video.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elmerex.video.VenusApplication;

public class ZoomImageView extends ImageView {
    private Context context;

    private Bitmap bitmap;

    private Matrix imageMatrix = new Matrix();

    private float focusX;

    private float focusY;

    /**
     * A value of -1 in both lastTouch fields means no previous pointer position, so the next
     * one-finger move takes its own position as the start and yields a zero delta.
     */
    private float lastTouchX = -1;

    private float lastTouchY = -1;

    private float downX = -1;

    private float downY = -1;

    private float deltaX;

    private float deltaY;

    private boolean initialized = false;

    /**
     * Read by onDraw: 1 draws the fitted image, 2 and 3 (pinch spreading or closing) draw the
     * zoomed image, 4 draws the image moved by deltaX/deltaY, and any other value redraws with the
     * current imageMatrix.
     */
    private int mode = 1;
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the bitmap as last drawn, in view pixels, used to keep panning and zooming inside
     * the image edges.
     */
    private float imageWidth;
    private float imageHeight;
    private float translateX;
    private float translateY;
    private double lastSpacing;
    private float scale;
    /**
     * Factor of the latest pinch step, which drawZoomed also applies to the offset around the
     * focus point.
     */
    private float scaleRatio;
    /**
     * Set by drawFitted to the fitted scale; pinching keeps scale between minScale and four times
     * minScale.
     */
    private float minScale;
    private boolean tapPending;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The bitmap is rescaled to the default display width before the redraw is requested.
     */
    public void setScreenBitmap(Bitmap bitmap, Activity activity) {
        this.bitmap = bitmap;
        int bmpWidth = ((WindowManager) VenusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        int bmpheight = ((WindowManager) VenusApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getHeight();
        this.bitmap = scaleBitmap(this.bitmap, bmpWidth, bmpheight);
        invalidate();
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap newbm = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

		// When width or height is zero the method returns null.
		if (width > 0 && height > 0) {
            // Keeps the aspect ratio from the width alone, e.g. 1000x750 to width 1080 gives
            // height 1080*750/1000 = 810 and both factors 1.08. Integer division can make the
            // vertical factor differ slightly.
            int scaleHeight = newWidth * height / width;
            // 计算缩放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight2 = ((float) scaleHeight) / height;
            Matrix matrix = new Matrix();
            // 取得想要缩放的matrix参数
            matrix.postScale(scaleWidth, scaleHeight2);
            // 得到新的图片
            try {
                newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch(OutOfMemoryError  e) {
                // keep the unscaled bitmap when memory runs out
                newbm = bitmap;
            }
        }
        return newbm;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout refreshes the cached size that drawing and clamping read.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event pass on while scale and minScale are still unset.
        if (!initialized) {
            return false;
        }
        // At fitted scale the parent may take the gesture, while a zoomed image keeps every event
        // for panning. Exact equality holds because the clamps assign minScale directly.
        if(minScale == scale){
            getParent().requestDisallowInterceptTouchEvent(false);
        }else{
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if(event.getPointerCount() == 1 && minScale == scale){
                tapPending = true;
                downX = event.getX();
                downY = event.getY();
            }
            break;
        case MotionEvent.ACTION_MOVE:
        // A cancel is handled like a move.
        case MotionEvent.ACTION_CANCEL:
            if (event.getPointerCount() == 1) {
                float x = event.getX();
                float y = event.getY();
                if (lastTouchX == -1 && lastTouchY == -1) {
                    lastTouchX = x;
                    lastTouchY = y;
                }
                mode = 4;
                deltaX = x - lastTouchX;
                deltaY = y - lastTouchY;
                // A step that would open a gap is dropped whole rather than stopped at the edge,
                // e.g. translateX -100 with deltaX 150 gives 50 > 0, so deltaX becomes 0. The
                // second test is the right edge: view 1080, image 2000, translateX -900, deltaX
                // -50 gives 1080 + 950 = 2030 > 2000.
                if (translateX + deltaX > 0) {
                    deltaX = 0;
                } else if (viewWidth - (translateX + deltaX) > imageWidth) {
                    deltaX = 0;
                }
                if (translateY + deltaY > 0) {
                    deltaY = 0;
                } else if (viewHeight - (translateY + deltaY) > imageHeight) {
                    deltaY = 0;
                }
                invalidate();
                lastTouchX = x;
                lastTouchY = y;
            } else if (event.getPointerCount() == 2) {
                computeMidpoint(event);
                double spacing = spacing(event);
                // Whether the fingers moved apart or together decides the zoom direction.
                if (spacing > lastSpacing) {
                    mode = 2;
                } else {
                    mode = 3;
                }
                // lastSpacing is only advanced when a step is applied, e.g. minScale 0.5, scale
                // 1.8, spacing 300 against 200 gives ratio 1.5 and scale 2.7, capped at 2.0.
                if ((mode == 2 && scale < minScale * 4) || (mode == 3 && scale > minScale)) {
                    scaleRatio = (float) (spacing / lastSpacing);
                    scale *= scaleRatio;
                    if (scale > minScale * 4) {
                        scale = minScale * 4;
                    } else if (scale < minScale) {
                        scale = minScale;
                    }
                    invalidate();
                    lastSpacing = spacing;
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() == 2) {
                // The second finger sets the spacing baseline for the pinch and cancels any
                // pending tap.
                lastSpacing = spacing(event);
                tapPending = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            // A tap at fitted scale that moved under 10 pixels on each axis is left unconsumed;
            // any other release resets the drag start.
            if(minScale == scale && event.getPointerCount() == 1 && tapPending
		    		&& Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10){
                // a plain tap is not consumed here
                return false;
            }else{
                lastTouchX = -1;
                lastTouchY = -1;            	
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // After one of two fingers lifts, the remaining finger starts a new drag instead of
            // jumping by the distance to its old position.
            if (event.getPointerCount() == 2) {
                lastTouchX = -1;
                lastTouchY = -1;
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        switch (mode) {
        case 1:
            drawFitted(canvas);
            break;
        case 2:
        case 3:
            drawZoomed(canvas);
            break;
        case 4:
            drawPanned(canvas);
            break;
        default:
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, imageMatrix, null);
            }

        }

    }

    /**
     * Scales the offset about the focus point as x' = f + (x - f) * r, so the point between the
     * fingers stays put: translateX -200, focusX 500, ratio 1.1 gives -270, and image point 700 *
     * 1.1 - 270 = 500. An image narrower or shorter than the view is centred on that axis instead.
     * The offset is then clamped so no gap shows at an edge.
     */
    private void drawZoomed(Canvas canvas) {
        if (bitmap != null) {
            imageMatrix.reset();
            imageMatrix.postScale(scale, scale);
            float targetW = bitmap.getWidth() * scale;
            float targetH = bitmap.getHeight() * scale;
            float targetX;
            float targetY;
            if (imageWidth < viewWidth) {
                targetX = (viewWidth - targetW) / 2;
            } else {
                targetX = translateX * scaleRatio + focusX * (1 - scaleRatio);

                if (targetX > 0) {
                    targetX = 0;
                } else if (viewWidth - targetX > targetW) {
                    targetX = viewWidth - targetW;
                }
            }
            if (imageHeight < viewHeight) {
                targetY = (viewHeight - targetH) / 2;
            } else {
                targetY = translateY * scaleRatio + focusY * (1 - scaleRatio);

                if (targetY > 0) {
                    targetY = 0;
                } else if (viewHeight - targetY > targetH) {
                    targetY = viewHeight - targetH;
                }
            }

            imageMatrix.postTranslate(targetX, targetY);
            translateX = targetX;
            translateY = targetY;
            imageWidth = targetW;
            imageHeight = targetH;
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    /**
     * The deltas were already clamped in onTouchEvent, so they are added without another check.
     */
    private void drawPanned(Canvas canvas) {
        imageMatrix.reset();
        float targetX = translateX + deltaX;
        float targetY = translateY + deltaY;

        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(targetX, targetY);
        translateX = targetX;
        translateY = targetY;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    private void drawFitted(Canvas canvas) {
        if (bitmap != null) {
            initialized = true;
            imageMatrix.reset();
            int bitMapWidth = bitmap.getWidth();
            int bitMapHeight = bitmap.getHeight();
            if (bitMapWidth > viewWidth || bitMapHeight > viewHeight) {
                // When the bitmap is larger than the view on either side, it is scaled by the side
                // that overflows most. For example, view 1080x1920 and bitmap 2160x1920 give
                // ratios 2.0 and 1.0, so the scale is 0.5, the image is drawn 1080x960 and targetY
                // is 480.
                if (bitMapWidth * 1.0f / viewWidth > bitMapHeight * 1.0f / viewHeight) { // the side that overflows most fits
                    scale = minScale = viewWidth / (bitMapWidth * 1.0f);
                    imageMatrix.postScale(scale, scale);
                    float targetY = (viewHeight - bitMapHeight * scale) / 2;
                    imageMatrix.postTranslate(0, targetY);
                    translateY = targetY;
                } else {
                    scale = minScale = viewHeight / (bitMapHeight * 1.0f);
                    imageMatrix.postScale(scale, scale);
                    float targetX = (viewWidth - bitMapWidth * scale) / 2;
                    imageMatrix.postTranslate(targetX, 0);
                    translateX = targetX;
                }
                imageWidth = bitMapWidth * minScale;
                imageHeight = bitMapHeight * minScale;
            } else {
                // A bitmap that fits is drawn at 1:1, centred and lifted 35 pixels.
                float targetX = (viewWidth - bitmap.getWidth()) / 2.0f;
                float targetY = (viewHeight - bitmap.getHeight()) / 2.0f - 35;
                imageMatrix.postTranslate(targetX, targetY);
                translateX = targetX;
                translateY = targetY;
                minScale = 1;
                scale = 1;
                imageWidth = bitMapWidth;
                imageHeight = bitMapHeight;
            }

            canvas.drawBitmap(bitmap, imageMatrix, null);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1; callers ensure two pointers are present.
     */
    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * The midpoint between the fingers is stored as the zoom focus that drawZoomed reads.
     */
    private void computeMidpoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2;
        focusY = (y0 + y1) / 2;
    }
}
