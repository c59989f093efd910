/*
 * Scales each ViewPager page by its position, shrinking pages off the middle down to MIN_SCALE;
 * the scale rises linearly towards the middle of the range.
 */
package hk.com.cyroren.link.fragment.menu.event_promotion;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyroren.R;

import hk.com.cyroren.link.utils.ScrollUtils;

public class EventPromotionViewPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_ALPHA = 0.5f;
    /**
     * Static and not final, so the one-argument constructor changes the scale for every instance.
     */
    private static float MIN_SCALE = 0.95f;
    private float leftOffset = -0.5f;
    private float midOffset = 0.5f;
    private float rightOffset = 1.1f;


    public EventPromotionViewPagerTransformer() {
    }

    public EventPromotionViewPagerTransformer(float minScale) {
        MIN_SCALE = minScale;
    }

    @Override
    public void transformPage(View view, float position) {

        View imageView = view.findViewById(R.id.ad_image_view);
        final int pagerWidth = view.getWidth();
        final int pagerHeight = view.getHeight();
        // Between -0.5 and 1.1 the scale peaks at 1 when position is 0.5. Position 0 gives 0.95 +
        // 0.05 × 0.5 = 0.975, and position 1.0 gives 0.95 + 0.05 × (1 − 0.5) = 0.975.
        if (position > leftOffset && position < rightOffset) {
            float scaleFactor = 1;
            if (position <= midOffset) {
                float tempValue = position + midOffset;
                float scaleGap = 1 - MIN_SCALE;
                scaleFactor = MIN_SCALE + (scaleGap) * tempValue;
                scaleFactor = ScrollUtils.getFloat(scaleFactor, MIN_SCALE, 1);
            } else if (position > midOffset) {
                float tempValue = position - midOffset;
                tempValue = 1 - tempValue;
                scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * tempValue;
                scaleFactor = ScrollUtils.getFloat(scaleFactor, MIN_SCALE, 1);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position <= leftOffset) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);

        } else if (position >= rightOffset) {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
