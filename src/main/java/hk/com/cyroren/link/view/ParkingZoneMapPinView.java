/*
 * Static zone marker: fills a circle centred in the view with a gradient that is solid in the
 * inner 70% and fades to transparent at the rim, using the same colors as the map view's pulsing
 * zone.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cyroren.R;

public class ParkingZoneMapPinView extends View {
    public ParkingZoneMapPinView(Context context) {
        super(context);
    }

    public ParkingZoneMapPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkingZoneMapPinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int[] colors = new int[3];
        float[] stops = new float[3];
        colors[0] = getResources().getColor(R.color.find_my_car_zone_gradient);
        colors[1] = getResources().getColor(R.color.find_my_car_zone_gradient);
        colors[2] = getResources().getColor(R.color.find_my_car_zone_gradient_transparent);
        stops[0] = 0.0f;
        stops[1] = 0.7f;
        stops[2] = 1.0f;

        // Integer division happens before widening to float, e.g. width 101 gives radius 50.0; the
        // radius depends on width only, so a view shorter than it is wide clips the circle.
        float radius = getWidth()/2;
        float shaderCx = getWidth()/2;
        float shaderCy = getHeight()/2;

        // The tile mode only matters beyond the radius, which drawCircle does not reach.
        Shader radialGradientShader = new RadialGradient(
                shaderCx, shaderCy, radius,
                colors, stops, Shader.TileMode.MIRROR);

        Paint myPaint = new Paint();
        myPaint.setShader(radialGradientShader);
        // draw the circle
        canvas.drawCircle(shaderCx, shaderCy, radius, myPaint);
    }
}
