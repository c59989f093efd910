package hk.com.cyroren.link.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyroren.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;

/**
 * Full-screen, zoomable view of one image (a coupon or a floor plan). IMAGE_PATH is a server image
 * path, turned into a link by ImageUtils.getImageLink.
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String IMAGE_PATH = "IMAGE_PATH";

    private SubsamplingScaleImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        setActionBarConfig(getSupportActionBar(), this, "");

        imageView = (SubsamplingScaleImageView) findViewById(R.id.image_preview_view);

        String imagePath = getIntent().getStringExtra(IMAGE_PATH);
        DebugLogger.i(getClass().getSimpleName(), "imagePath:" + imagePath);
        // Without a path the screen stays empty.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageLoader.getInstance().loadImage(ImageUtils.getImageLink(imagePath), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // cachedBitmap: the loader may keep this bitmap in its cache, so the view
                    // must not recycle it.
                    imageView.setImage(ImageSource.cachedBitmap(loadedImage));
                }
            });
        }
    }
}
