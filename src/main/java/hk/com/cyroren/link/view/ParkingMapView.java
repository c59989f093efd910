/*
 * Zoomable image view that draws a pulsing zone marker over the image at a point given in
 * source-image coordinates: a radial-gradient circle, a pin bitmap and a caption below it. Each
 * frame converts the point to view coordinates, moves the circle size one step between half and
 * full radius, and calls invalidate, so drawing repeats while a point is set. setPin stores the
 * point and radius and restarts the pulse from the smallest size.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyroren.R;

import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;

public class ParkingMapView extends SubsamplingScaleImageView {

    //The parking zone to display.
    private PointF sPin;

    //The zone radius.
    private float radius;

    private Bitmap pin;

    private float MIN_RADIUS_RATIO = 0.5f;
    private float MAX_RADIUS_RATIO = 1.0f;
    /**
     * Current pulse fraction of the radius, kept between MIN_RADIUS_RATIO and MAX_RADIUS_RATIO;
     * lastRadiusStep is added once per frame and changes sign at each bound.
     */
    private float lastRadiusRatio;
    private float lastRadiusStep = 0.01f;

    public ParkingMapView(Context context, AttributeSet attr) {
        super(context, attr);
        initialise();
    }

    public ParkingMapView(Context context) {
        this(context, null);
    }

    public void setPin(PointF sPin, float radius) {
        this.sPin = sPin;
        this.radius = radius;
        lastRadiusRatio = MIN_RADIUS_RATIO;
        initialise();
        invalidate();
    }

    public PointF getPin() {
        return sPin;
    }

    private void initialise() {
        float density = getResources().getDisplayMetrics().densityDpi;
        pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_car_park_zone_rounded);
        // Scales the drawable by densityDpi / 420, e.g. 0.5 at 210 dpi; onDraw stretches the
        // bitmap into a fixed 36 dp square anyway, so this sets only its pixel resolution.
        float w = (density / 420f) * pin.getWidth();
        float h = (density / 420f) * pin.getHeight();
        pin = Bitmap.createScaledBitmap(pin, (int) w, (int) h, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until the image is ready, source-to-view conversion and scale are not usable, so nothing
        // extra is drawn.
        if (!isReady()) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (sPin != null && pin != null) {

            // Bounce: from 1.0 the next step gives 1.01, which is clamped to 1.0 and flips the
            // step to -0.01; the ratio then falls to 0.5 and flips again.
            lastRadiusRatio += lastRadiusStep;
            if (lastRadiusRatio > MAX_RADIUS_RATIO) {
                lastRadiusStep *= -1;
                lastRadiusRatio = MAX_RADIUS_RATIO;
            } else if (lastRadiusRatio < MIN_RADIUS_RATIO) {
                lastRadiusStep *= -1;
                lastRadiusRatio = MIN_RADIUS_RATIO;
            }

            /**************************
             * Draw circle
             **************************/
            PointF vPin = sourceToViewCoord(sPin);
            Paint myPaint = new Paint();

            float shaderCx = vPin.x;
            float shaderCy = vPin.y;
            // View-pixel radius is source radius times pulse ratio times zoom scale, e.g. 100 ×
            // 0.5 × 2 = 100 px.
            float outerShaderRadius = radius * lastRadiusRatio * getScale();

            int[] colors = new int[3];
            float[] stops = new float[3];
            colors[0] = getResources().getColor(R.color.find_my_car_zone_gradient);
            colors[1] = getResources().getColor(R.color.find_my_car_zone_gradient);
            colors[2] = getResources().getColor(R.color.find_my_car_zone_gradient_transparent);
            // Solid zone color out to 70% of the radius, then fading to the transparent color at
            // the edge.
            stops[0] = 0.0f;
            stops[1] = 0.7f;
            stops[2] = 1.0f;

            Shader radialGradientShader = new RadialGradient(
                    shaderCx, shaderCy, outerShaderRadius,
                    colors, stops, Shader.TileMode.CLAMP);

            DebugLogger.d("ParkingMapView", "============================");
            DebugLogger.d("ParkingMapView", "shaderCx: " + shaderCx);
            DebugLogger.d("ParkingMapView", "shaderCy: " + shaderCy);

            myPaint.setShader(radialGradientShader);
            // draw the circle
            canvas.drawCircle(vPin.x, vPin.y, outerShaderRadius, myPaint);

            /**************************
             * Draw marker
             **************************/

            DebugLogger.d("ParkingMapView", "vPin.x: " + vPin.x);
            DebugLogger.d("ParkingMapView", "vPin.y: " + vPin.y);

            //pin
            int pinImageHeight = GeneralUtils.convertDipToPixels(36);
            int pinImageWidth = GeneralUtils.convertDipToPixels(36);

            // Half the pin size, by integer division, is subtracted so the pin rectangle is
            // centred on the point.
            float vX = vPin.x - (pinImageWidth / 2);
            float vY = vPin.y - (pinImageHeight / 2);

            Rect pinDst = new Rect();
            pinDst.top = (int) vY;
            pinDst.left = (int) vX;
            pinDst.right = pinDst.left + pinImageWidth;
            pinDst.bottom = pinDst.top + pinImageHeight;


            //pin
            canvas.drawBitmap(pin, null, pinDst, paint);
            DebugLogger.d("ParkingMapView", "pinDst: " + pinDst);

            //text
            float textX = vPin.x;
            // The caption baseline sits one pin height below the point, half a pin below the pin's
            // bottom edge, and Align.CENTER centres it on the point horizontally.
            float textY = vPin.y + pinImageHeight;
            String text = getContext().getString(R.string.park_my_car_map_zone_marker_text);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTypeface(tf);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(GeneralUtils.convertToPixels(getContext(), 14));

            Rect textRect1 = new Rect();
            paint.getTextBounds(text, 0, text.length(), textRect1);

            canvas.drawText(text, textX, textY, paint);


            // Requesting a redraw from inside onDraw drives the pulse; it stops only when the view
            // is not ready or no pin is set.
            invalidate();

        }
    }


}
