/*
 * Scales and shifts ViewPager pages by their position relative to the current page. Any page below
 * position 2 or above 3 sits at MIN_SCALE with no horizontal shift. Between 2 and 3, the scale
 * rises to full size at exactly 2 and falls back to MIN_SCALE by 2.15. The horizontal shift is
 * derived from how far the page shrinks.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyroren.R;

import hk.com.cyroren.link.utils.DebugLogger;

/**
 * Controls animation of ViewPager fragment foreground (image/content panel)
 */
public class ShoppingMallEventViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;


    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        view.findViewById(R.id.ad_image_view);
        // This branch includes the centred page at 0 and its neighbours at -1 and 1, so those are
        // always drawn at MIN_SCALE.
        if (position < 2) {
            float scaleFactor = MIN_SCALE;
            view.setTranslationX(0);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= 3) {
            // Example: at position 2.1 the scale is 1 - 0.1 = 0.9. A 600 x 1000 page then gets a
            // horizontal margin of 30 and a vertical margin of 50, so the translation is -30 + 25
            // = -5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(2 - position));
            DebugLogger.d("test-filter", "position: " + position + ", scaleFactor: " + scaleFactor);
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else { // (3 , +Infinity]
            float scaleFactor = MIN_SCALE;
            view.setTranslationX(0);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }

    }
}
