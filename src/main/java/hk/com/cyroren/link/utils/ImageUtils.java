package hk.com.cyroren.link.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroren.R;

import hk.com.cyroren.link.TheLinkApiConfig;

public class ImageUtils {

    /**
     * Shows the empty-image placeholder (a plain light grey) in imageView.
     */
    public static void displayNoImageView(ImageView imageView, Context context) {
        imageView.setImageDrawable(new ColorDrawable(imageView.getContext().getResources().getColor(R.color.mid_light_gray)));
    }

    /**
     * The image host plus path; a path that is already a URL (or null) is returned as it is.
     */
    public static String getImageLink(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return TheLinkApiConfig.IMAGE_DOMAIN + path;
    }

    /**
     * The map pin with the available space count written on it. An unselected pin is drawn at
     * half alpha.
     */
    public static Bitmap getTextOnMarker(FragmentActivity activity, boolean isSelected, int availableCarParks) {
        Bitmap pin = BitmapFactory.decodeResource(activity.getResources(), R.drawable.home_icon_pin_on);
        Bitmap bitmap = Bitmap.createBitmap(pin.getWidth(), pin.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!isSelected) {
            paint.setAlpha(128);
        }
        canvas.drawBitmap(pin, 0, 0, paint);

        String text = StringUtils.getFormattedAvailableCarParksWithoutZero(activity.getResources(), availableCarParks);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(GeneralUtils.convertToPixels(activity, 14));
        canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Sets the layout width and height; -1 is MATCH_PARENT. A view without layout params gets new
     * ones.
     */
    public static void setViewWidthAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
