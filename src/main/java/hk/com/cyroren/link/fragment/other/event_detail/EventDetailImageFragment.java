/*
 * Builds one pager page in code: an ImageView that the shared ImageLoader fills from the link
 * ImageUtils.getImageLink makes of the server path. The path is kept in a field but is read back
 * from the arguments in onCreate, so the page still loads after the system recreates the fragment.
 */
package hk.com.cyroren.link.fragment.other.event_detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.utils.ImageUtils;

/**
 * One page of EventDetailAdapter: a single event image, or the no-image placeholder when it
 * cannot be loaded.
 */
public class EventDetailImageFragment extends BaseFragment {

    private String imagePath;

    /**
     * The image path is held in a field and also kept in the fragment arguments, as in
     * EcouponViewPageFragment.
     */
    public static BaseFragment newInstance(String fragmentTitle, String imagePath) {
        EventDetailImageFragment f = new EventDetailImageFragment();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        Bundle args = new Bundle();
        args.putString("image_path", imagePath);
        f.setArguments(args);
        f.imagePath = imagePath;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the system comes back through its no-argument constructor with
        // only its arguments kept. The field is then null and must be read again here.
        if (imagePath == null && getArguments() != null) {
            imagePath = getArguments().getString("image_path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER shows the whole image scaled into the page. Only a failed load needs
        // handling, because a successful one is set on the view by the loader itself.
        ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imagePath), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The load can end after the fragment has left its activity. There is then no
                // context for the placeholder, and the failed image is left empty.
                if (getActivity() != null) {
                    ImageUtils.displayNoImageView(imageView, getActivity());
                }
            }
        });
        return imageView;
    }
}
