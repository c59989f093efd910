package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyroren.R;

/**
 * An oval in the menu's main colour, cut across the middle: the lower half is drawn ovalOffSet dp
 * below the upper half. With no offset it is a plain oval.
 */
public class TwoHalfOvalView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalRect = new RectF();
    private int ovalOffSet = 0;

    public TwoHalfOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.main_color));
    }

    public void setOvalOffSet(int ovalOffSet) {
        this.ovalOffSet = ovalOffSet;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float offset = ovalOffSet * getResources().getDisplayMetrics().density;
        // The two halves and the gap together fill the view's height.
        ovalRect.set(0, 0, getWidth(), getHeight() - offset);
        canvas.drawArc(ovalRect, 180, 180, true, paint);
        ovalRect.offset(0, offset);
        canvas.drawArc(ovalRect, 0, 180, true, paint);
    }
}
