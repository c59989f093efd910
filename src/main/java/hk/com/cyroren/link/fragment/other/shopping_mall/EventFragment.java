/*
 * Shows one event image, sized to its container, with an optional zoom icon placed near the
 * image's lower edge. newInstance stores the image path both in a field and in the fragment
 * arguments, and onCreate restores it from the arguments when the field is empty, as on a fragment
 * recreated through the no-argument constructor. onCreateView inflates the layout and waits for
 * the image layout to be measured. config then loads the image through ImageLoader and, on
 * success, shows the bitmap, hides the no-image view and moves the zoom icon. Callers set the
 * path, position, click listener and zoom flag before the view is built, so config can use them.
 */
package hk.com.cyroren.link.fragment.other.shopping_mall;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

public class EventFragment extends BaseFragment {

    private ImageView adImageView;
    private ImageView extendImageView;
    /**
     * Set once the image layout has a nonzero width, and read by config and its load callback to
     * scale the bitmap and place the icon.
     */
    private int layoutWidth;
    private int layoutHeight;
    private View imageLayout;

    private int position;
    private boolean isFirstCreate = true;
    private boolean isShowZoomIcon = false;
    private String imagePath;

    private View.OnClickListener imageOnClick;
    private View.OnClickListener extendImageOnClick;

    /**
     * Fragments are recreated through a public no-argument constructor, which is why onCreate has
     * to restore the image path from the arguments.
     */
    public EventFragment() {
    }

    public static BaseFragment newInstance(String fragmentTitle, String imagePath) {
        EventFragment f = new EventFragment();

        // Uses the fully qualified class name as the id, so every EventFragment gets the same id.
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        // The image path is held in a field and also kept in the fragment arguments.
        Bundle args = new Bundle();
        args.putString("image_path", imagePath);
        f.setArguments(args);
        f.setImagePath(imagePath);
        return f;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public View.OnClickListener getImageOnClick() {
        return imageOnClick;
    }

    public void setImageOnClick(View.OnClickListener imageOnClick) {
        this.imageOnClick = imageOnClick;
    }

    public View.OnClickListener getExtendImageOnClick() {
        return extendImageOnClick;
    }

    public void setExtendImageOnClick(View.OnClickListener extendImageOnClick) {
        this.extendImageOnClick = extendImageOnClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A freshly built fragment already has the field set. After recreation only the arguments
        // survive, so the path is read back from them.
        if (imagePath == null && getArguments() != null) {
            imagePath = getArguments().getString("image_path");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainLayout = inflater.inflate(R.layout.fragment_event, container, false);
        findView(mainLayout);
        //get the image layout size
        ViewTreeObserver vto = imageLayout.getViewTreeObserver();
        // The image layout has no size until it is laid out, and config needs layoutWidth and
        // layoutHeight. The listener removes itself once the layout has a size, so config and its
        // image load run once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Only the width is tested. The height is captured as it stands when the width
                // first becomes positive.
                if (imageLayout.getWidth() > 0) {
                    imageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    layoutWidth = imageLayout.getWidth();
                    layoutHeight = imageLayout.getHeight();
                    config(mainLayout);
                }
            }
        });
        return mainLayout;
    }

    /**
     * The local adImageView looks up the same view id as the field that findView fills.
     */
    private void config(final View mainLayout) {
        DebugLogger.i(getClass().getSimpleName(), "event fragment layout width" + layoutWidth);
        DebugLogger.i(getClass().getSimpleName(), "event fragment layout height" + layoutHeight);

        final ImageView adImageView = (ImageView) mainLayout.findViewById(R.id.ad_image_view);
        final View noImageView = mainLayout.findViewById(R.id.no_image_layout);
        // Whatever imageOnClick holds when config runs is attached. A listener set later is not
        // picked up.
        adImageView.setOnClickListener(imageOnClick);

        DebugLogger.i(getClass().getSimpleName(), "path:" + imagePath);

        ImageLoader.getInstance().loadImage(ImageUtils.getImageLink(imagePath), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the no-image view is shown, and the image view keeps whatever it
                // already showed.
                if (adImageView != null && noImageView != null) {
                    noImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                noImageView.setVisibility(View.GONE);
                adImageView.setImageBitmap(loadedImage);
                DebugLogger.i(getClass().getSimpleName(), "event fragment loadedImage width" + loadedImage.getWidth());
                DebugLogger.i(getClass().getSimpleName(), "event fragment loadedImage height" + loadedImage.getHeight());

                int imageWidth = layoutWidth;
                // Scales the bitmap to the layout width while keeping its aspect ratio. The
                // arithmetic is integer, so the result is truncated. Example: an
                // 800x400 bitmap in a 1080 wide layout gives 400*1080/800 = 540.
                int imageHeight = loadedImage.getHeight() * imageWidth / loadedImage.getWidth();
                // Takes the bottom edge the image would have if centred vertically in the layout,
                // then raises it by 50 dp. Example: layout height 1000 and image height 540 give
                // 1000 - (460 / 2) = 770, and if 50 dp comes to 150 px the result is 620.
                int extendImageY = layoutHeight - ((layoutHeight - (imageHeight)) / 2) - GeneralUtils.convertDipToPixels(50);
                DebugLogger.i(getClass().getSimpleName(), "event extendImageY" + extendImageY);
                ViewHelper.setTranslationY(extendImageView, extendImageY);

                // The flag is read when loading completes, so a change made before then still
                // takes effect. This code only ever shows the icon and never hides it.
                if (isShowZoomIcon()) {
                    extendImageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

    }

    /**
     * Must run before the layout listener is registered, because the listener reads imageLayout
     * and the load callback reads extendImageView.
     */
    private void findView(View mainLayout) {
        adImageView = (ImageView) mainLayout.findViewById(R.id.ad_image_view);
        extendImageView = (ImageView) mainLayout.findViewById(R.id.extend_image_view);
        imageLayout = mainLayout.findViewById(R.id.image_layout);
    }

    public boolean isShowZoomIcon() {
        return isShowZoomIcon;
    }

    public void setIsShowZoomIcon(boolean isShowZoomIcon) {
        this.isShowZoomIcon = isShowZoomIcon;
    }

}
