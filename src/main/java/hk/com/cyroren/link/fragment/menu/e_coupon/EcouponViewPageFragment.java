/*
 * Shows one coupon image inside a pager page. newInstance puts the image path in a field and in
 * the fragment arguments, and onCreate reads the path back from the arguments when the field is
 * empty. onCreateView inflates the layout and waits for the first layout pass that gives the image
 * container a non-zero width. It then records the width and height and calls config. config
 * attaches the tap handler that the adapter set, loads the image through Universal Image Loader,
 * and shows a no-image layout if loading fails.
 */
package hk.com.cyroren.link.fragment.menu.e_coupon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

public class EcouponViewPageFragment extends BaseFragment {

	private ImageView adImageView;

	private View imageLayout;

	private String imagePath;

	/**
	 * config attaches whatever value this holds when it runs, so the value must be set before
	 * layout finishes.
	 */
	private View.OnClickListener imageOnClick;

	private boolean isFirstCreate = true;

	private int position;

	/**
	 * These stay 0 until the first sized layout pass, and config relies on them being set by then.
	 */
	private int layoutWidth;

	private int layoutHeight;
	
	private boolean isShowZoomIcon = false;

	
	public static BaseFragment newInstance(String fragmentTitle, String imagePath) {
		EcouponViewPageFragment f = new EcouponViewPageFragment();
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

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The field is null when Android rebuilds the fragment through its no-argument
		// constructor, but the arguments survive that rebuild.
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
	public View onCreateView(
			final LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		
		final View mainLayout = inflater.inflate(R.layout.fragment_ecoupon_viewpage,
				container, false);

		findView(mainLayout);
		// Views have no size yet while onCreateView runs, so sizing waits for a layout callback.
		ViewTreeObserver vto = imageLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				// configure once the layout size is known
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

	private void config(View mainLayout) {

		DebugLogger.i(
				this.getClass().getSimpleName(), "event fragment layout width"
						+ layoutWidth);

		DebugLogger.i(
				this.getClass().getSimpleName(), "event fragment layout height"
						+ layoutHeight);

		final ImageView adImageView = (ImageView) mainLayout
				.findViewById(R.id.ad_image_view);
		
		final View noImageView = mainLayout.findViewById(R.id.no_image_layout);
		

		DebugLogger.i("[Sam][config]url:"
				+ ImageUtils.getImageLink(imagePath));
		adImageView.setOnClickListener(imageOnClick);
		DebugLogger.i(
				this.getClass().getSimpleName(), "path:"+imagePath);
		// loadImage hands the bitmap to the callbacks rather than to a view, so the callbacks set
		// the bitmap and the visibility of the no-image layout themselves.
		ImageLoader.getInstance().loadImage(
				ImageUtils.getImageLink(imagePath),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason reason) {
						
						// On failure only the no-image layout is revealed, and the image view
						// keeps whatever it showed before.
						if (adImageView != null){
							if (noImageView != null)
								noImageView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						noImageView.setVisibility(View.GONE);
						adImageView.setImageBitmap(loadedImage);
						DebugLogger.i(
								getClass().getSimpleName(),
								"event fragment loadedImage width"
										+ loadedImage.getWidth());
						DebugLogger.i(
								getClass().getSimpleName(),
								"event fragment loadedImage height"
										+ loadedImage.getHeight());

						int imageWidth = layoutWidth;

						// The height is scaled to the layout width keeping the image's shape. An
						// 800x400 bitmap in a 1080-wide layout gives 1080*400/800 = 540. The math
						// is done in ints, so any fraction is cut off before the float cast.
						int imageHeight = (int) ((float) (loadedImage
								.getHeight() * imageWidth
								/ loadedImage.getWidth()));

						// This is the bottom edge of a vertically centred image, less 50 dp. With
						// layoutHeight 1500 and imageHeight 540, the gap is 960/2 = 480, so
						// 1500-480 = 1020. If 50 dp is 150 px, the result is 870.
						int extendImageY = (layoutHeight
								- ((layoutHeight - imageHeight) / 2) - GeneralUtils
									.convertDipToPixels(50.0F));

						DebugLogger
								.i(getClass().getSimpleName(), "event extendImageY"
										+ extendImageY);


					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Must run before onCreateView reads imageLayout, which is null until this sets it.
	 */
	private void findView(View mainLayout) {
		adImageView = (ImageView) mainLayout.findViewById(R.id.ad_image_view);
		imageLayout = mainLayout.findViewById(R.id.image_layout);
	}
	
	public boolean isShowZoomIcon() {
		return isShowZoomIcon;
	}

	public void setIsShowZoomIcon(boolean isShowZoomIcon) {
		this.isShowZoomIcon = isShowZoomIcon;
	}

	
	
}
