/*
 * Draws a background-colored mask with a square window, an L-shaped bracket at each window corner,
 * and two centred tip lines below the window. The window side is one third of the view height, its
 * top is one third down, and it is centred horizontally; all sizes are recomputed from the current
 * view size on each draw. Colors and strings are loaded once in init and read in onDraw.
 */
package hk.com.cyroren.link.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.cyroren.R;

public class QrScannerOverlayView extends View {
    private int bgColor;
    private int squareColor;
    private int textColor;
    private String textLine1;
    private String textLine2;

    public QrScannerOverlayView(Context context) {
        super(context);
        init();
    }

    public QrScannerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QrScannerOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.bgColor = getResources().getColor(R.color.qr_scan_bg);
        this.squareColor = getResources().getColor(R.color.qr_scan_square_border_color);
        this.textColor = getResources().getColor(R.color.qr_scan_tips_text);
        this.textLine1 = getResources().getString(R.string.qr_scan_tips_line1);
        this.textLine2 = getResources().getString(R.string.qr_scan_tips_line2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int targetHeight, targetWidth, leftRightPadding, topBottomPadding, squareLineLong, squareInnerOffset, squareLineWidth,
                corderRoundedAreaSize;

        // Example at 1080×1920: padding 640, window 640×640, side margins (1080 - 640) / 2 = 220,
        // bracket arms 72, stroke 21, inner offset 10, corner patch 21.
        topBottomPadding = getHeight() / 3;
        targetHeight = topBottomPadding;
        targetWidth = topBottomPadding;

        leftRightPadding = (getWidth() - targetWidth) / 2;
        squareLineLong = getWidth() / 15;
        squareLineWidth = getWidth() / 50;
        // Strokes are centred on the path, so shifting the path inward by half the stroke keeps
        // each bracket inside the window edge.
        squareInnerOffset = squareLineWidth / 2;
        // The mask is four bands around the window plus a stroke-sized square of background color
        // inside each window corner; the brackets are drawn after, on top of these patches.
        corderRoundedAreaSize = squareLineWidth;

        // top
        drawRect(canvas, 0, 0, getWidth(), topBottomPadding, this.bgColor);

        // left
        drawRect(canvas, topBottomPadding, 0, leftRightPadding, topBottomPadding + targetHeight, this.bgColor);

        // right
        drawRect(canvas, topBottomPadding, getWidth() - leftRightPadding, getWidth(), topBottomPadding + targetHeight, this.bgColor);

        // bottom
        drawRect(canvas, topBottomPadding + targetHeight, 0, getWidth(), getHeight(), this.bgColor);

        //top left
        drawRect(canvas, topBottomPadding, leftRightPadding, leftRightPadding + corderRoundedAreaSize, topBottomPadding + corderRoundedAreaSize, this.bgColor);
        //top right
        drawRect(canvas, topBottomPadding, getWidth() - leftRightPadding - corderRoundedAreaSize, getWidth() - leftRightPadding, topBottomPadding + corderRoundedAreaSize, this.bgColor);
        //bottom left
        drawRect(canvas, getHeight() - topBottomPadding - corderRoundedAreaSize, leftRightPadding, leftRightPadding + corderRoundedAreaSize, getHeight() - topBottomPadding, this.bgColor);
        //bottom right
        drawRect(canvas, getHeight() - topBottomPadding - corderRoundedAreaSize, getWidth() - leftRightPadding - corderRoundedAreaSize, getWidth() - leftRightPadding, getHeight() - topBottomPadding, this.bgColor);

        // square
        int x1, x2, y1, y2;
        //topleft
        x1 = leftRightPadding + squareInnerOffset;
        // For the top-left corner the L runs from (x1,y1) up to the bend (x1,y2) and right to
        // (x2,y2); in the example that is (230,722), (230,650), (302,650).
        x2 = leftRightPadding + squareLineLong + squareInnerOffset;
        y1 = topBottomPadding + squareLineLong + squareInnerOffset;
        y2 = topBottomPadding + squareInnerOffset;
        drawSquareCorner(canvas, x1, x2, y1, y2, squareLineWidth);
        //topright
        x1 = getWidth() - leftRightPadding - squareInnerOffset;
        // Right-hand corners mirror this: x1 sits inside the window's right edge and x2 lies one
        // arm length to its left.
        x2 = getWidth() - leftRightPadding - squareLineLong - squareInnerOffset;
        y1 = topBottomPadding + squareLineLong + squareInnerOffset;
        y2 = topBottomPadding + squareInnerOffset;
        drawSquareCorner(canvas, x1, x2, y1, y2, squareLineWidth);
        //bottomleft
        x1 = leftRightPadding + squareInnerOffset;
        x2 = leftRightPadding + squareLineLong + squareInnerOffset;
        // Bottom corners measure from getHeight() - topBottomPadding, with y1 above y2 so the
        // vertical arm points upward from the bend.
        y1 = getHeight() - topBottomPadding - squareLineLong - squareInnerOffset;
        y2 = getHeight() - topBottomPadding - squareInnerOffset;
        drawSquareCorner(canvas, x1, x2, y1, y2, squareLineWidth);
        //bottomright
        x1 = getWidth() - leftRightPadding - squareInnerOffset;
        x2 = getWidth() - leftRightPadding - squareLineLong - squareInnerOffset;
        y1 = getHeight() - topBottomPadding - squareLineLong - squareInnerOffset;
        y2 = getHeight() - topBottomPadding - squareInnerOffset;
        drawSquareCorner(canvas, x1, x2, y1, y2, squareLineWidth);

        // The text block starts at the window's bottom edge.
        drawText(canvas, topBottomPadding + targetHeight, textLine1, textLine2, this.textColor);
    }

    /**
     * Arguments go in top, left, right, bottom order, unlike Rect's left, top, right, bottom
     * constructor; each caller follows this order.
     */
    private void drawRect(final Canvas canvas, int top, int left, int right, int bottom, final int borderColor) {
        Rect rectBound = new Rect();
        rectBound.top = top;
        rectBound.left = left;
        rectBound.right = right;
        rectBound.bottom = bottom;

        ShapeDrawable rectDrawable = new ShapeDrawable(new RectShape());
        rectDrawable.getPaint().setStyle(Paint.Style.FILL);
        rectDrawable.getPaint().setAntiAlias(true);
        rectDrawable.getPaint().setColor(borderColor);
        rectDrawable.setBounds(rectBound);
        rectDrawable.draw(canvas);
    }

    /**
     * Builds the three points of one L bracket with the bend at (x1,y2) and draws them as an open
     * rounded stroke.
     */
    private void drawSquareCorner(final Canvas canvas, int x1, int x2, int y1, int y2, float squareLineWidth) {

        Point pointArray[] = new Point[3];
        pointArray[0] = new Point();
        pointArray[1] = new Point();
        pointArray[2] = new Point();

        pointArray[0].x = x1;
        pointArray[0].y = y1;

        pointArray[1].x = x1;
        pointArray[1].y = y2;

        pointArray[2].x = x2;
        pointArray[2].y = y2;

        drawPath(canvas, pointArray, this.squareColor, squareLineWidth, true);
    }

    private void drawPath(final Canvas canvas, Point[] points, int squareColor, float squareLineWidth, boolean isRound) {
        Paint paint = new Paint();
        paint.setColor(squareColor);
        paint.setStrokeWidth(squareLineWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Round joins and a 5 px CornerPathEffect soften the bend of each bracket.
        if (isRound) {
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setPathEffect(new CornerPathEffect(5));
            paint.setAntiAlias(true);
        }

        Path path = new Path();
        // An empty array gives an empty path; a single point only moves the pen, so nothing is
        // stroked.
        if (points.length > 0) {
            path.moveTo(points[0].x, points[0].y);
        }
        for (int i = 1; i < points.length; i++)
            path.lineTo(points[i].x, points[i].y);
        canvas.drawPath(path, paint);
    }

    private void drawText(final Canvas canvas, int yOffset, String textLine1, String textLine2, int textColor) {
        // Null lines become empty so the measuring and drawing calls below always get a string.
        if (textLine1 == null) {
            textLine1 = "";
        }
        if (textLine2 == null) {
            textLine2 = "";
        }

        //text
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(getContext(), 20));

        Rect textRect1 = new Rect();
        paint.getTextBounds(textLine1, 0, textLine1.length(), textRect1);

        Rect textRect2 = new Rect();
        paint.getTextBounds(textLine2, 0, textLine2.length(), textRect2);

        // If the first line is within 4 px of the canvas width, both lines drop from 20 dp to 7
        // dp; the bounds were measured at 20 dp, so the line spacing below still uses that height.
        if (textRect1.width() >= (canvas.getWidth() - 4)) {
            paint.setTextSize(convertToPixels(getContext(), 7));
        }

        // With Align.CENTER, x is the centre of each line, here 2 px left of the canvas centre.
        int xPos = (canvas.getWidth() / 2) - 2;
        // The first line's baseline is 4% of the view height below the window, e.g. 1280 + 76.8 →
        // 1356 at height 1920; the second line is one first-line height plus 1% of the view height
        // lower.
        int yPos = (int) ((yOffset) + getHeight() * 0.04);

        canvas.drawText(textLine1, xPos, yPos, paint);
        canvas.drawText(textLine2, xPos, (float) (yPos + textRect1.height() + (getHeight() * 0.01)), paint);
    }

    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        // Converts dp to pixels rounded to nearest, e.g. 20 dp at density 2.625 gives 52.5 + 0.5 =
        // 53.
        return (int) ((nDP * conversionScale) + 0.5f);

    }
}
