/*
 * Draws a 4-pixel green outline of the rectangle set through setCenterRect over whatever the
 * ImageView shows, and nothing extra while no rectangle is set.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The green frame the face is to be placed in. */
public class DrawImageView extends ImageView {

    private final Paint paint = new Paint();
    private Rect centerRect;

    public DrawImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public void setCenterRect(Rect rect) {
        centerRect = rect;
        // invalidate asks for a redraw, so the new rectangle appears on the next pass; passing
        // null hides it.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the outline lies on top of it.
        super.onDraw(canvas);
        if (centerRect != null) {
            canvas.drawRect(centerRect, paint);
        }
    }
}
