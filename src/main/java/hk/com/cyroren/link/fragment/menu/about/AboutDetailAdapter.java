/*
 * Supplies one ViewPager page per AboutSlide: the page shows the slide's image through
 * ImageLoader, reveals a video layout when the slide has a YouTube id, and passes taps to an
 * optional listener by position. Each page is added to the container when instantiated, removed
 * when destroyed, and is itself the key object the pager tracks.
 */
package hk.com.cyroren.link.fragment.menu.about;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.pojo.AboutSlide;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class AboutDetailAdapter extends PagerAdapter {
	/**
	 * Held as given and read on every call; getCount and instantiateItem both depend on it.
	 */
	private ArrayList<AboutSlide> aboutSlideList;
	private LayoutInflater mLayoutInflater;
	private CustomOnItemClickListener customOnItemClickListener;
	public AboutDetailAdapter(LayoutInflater mLayoutInflater, ArrayList<AboutSlide> aboutSlideList){
		this.mLayoutInflater = mLayoutInflater;
		this.aboutSlideList = aboutSlideList;
	}

	@Override
	public int getCount() {
		return aboutSlideList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity is enough here.
		return object == view;
	}

	public CustomOnItemClickListener getCustomOnItemClickListener() {
		return customOnItemClickListener;
	}

	public void setCustomOnItemClickListener(CustomOnItemClickListener customOnItemClickListener) {
		this.customOnItemClickListener = customOnItemClickListener;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent; the page joins the pager only through container.addView
		// below.
		View rootView= mLayoutInflater.inflate(R.layout.general_about_the_link, null);
		View videoLayout = rootView.findViewById(R.id.video_layout);
		AboutSlide aboutSlide = aboutSlideList.get(position);
		// The video layout is only ever made visible here; for a slide without an id it keeps the
		// visibility it was inflated with.
		if(!TextUtils.isEmpty(aboutSlide.getYoutubeId())){
			videoLayout.setVisibility(View.VISIBLE);
		} 
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap only logs.
				if(customOnItemClickListener != null){
					customOnItemClickListener.onItemClick(position);	
				}
				DebugLogger.i(getClass().getSimpleName(), "about on click");
			}
		});
		String imageLink = aboutSlide.getUrl();
		ImageView imageView = (ImageView)rootView.findViewById(R.id.image_view);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Every loading callback is empty, so a failed load leaves the ImageView as it was
		// inflated.
		imageLoader.displayImage(ImageUtils.getImageLink(imageLink), imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
										  Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		container.addView(rootView);
		return rootView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View)object);
	}
}
