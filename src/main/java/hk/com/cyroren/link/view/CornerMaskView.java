/*
 * Paints a white fill over the view's top-right area, bounded by the top edge, the right edge and
 * a curve from the top-left to the bottom-right corner; the shape is rebuilt from the current size
 * on every draw.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CornerMaskView extends View {

    public CornerMaskView(Context context) {
        super(context);
    }

    public CornerMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //Paint
        Paint paint = new Paint();
        //Path
        Path path = new Path();
        //Style
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);

        float x0 = 0, y0 = 0, x1 = getWidth(), y1 = getHeight();
        path.moveTo(x0, y0);
        // Curve from (0,0) bowing toward (width,0) and ending at (width,height); the two lines
        // close it back along the right and top edges.
        path.cubicTo(x0, y0, x1, y0, x1, y1);
        path.lineTo(x1, y0);
        path.lineTo(x0, y0);

        paint.setStrokeWidth(0);
        paint.setPathEffect(null);
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(path, paint);
    }
}
