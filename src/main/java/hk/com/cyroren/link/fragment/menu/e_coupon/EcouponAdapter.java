/*
 * Pages a list of coupon image paths, building one EcouponViewPageFragment per path and reporting
 * a tap on a page's image to a listener as that page's position. getItem creates new pages with
 * the zoom flag, position and tap handler. instantiateItem also covers pages that come back from
 * saved state and have no handler yet. The tap handlers read itemOnClick only when a tap happens,
 * so a listener set after the pages exist still receives taps.
 */
package hk.com.cyroren.link.fragment.menu.e_coupon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;

import java.util.ArrayList;

public class EcouponAdapter extends FragmentStatePagerAdapter {

	/**
	 * The list size is the page count, and each page shows the path at its own index.
	 */
	private ArrayList<String> imagePathList;
	
	private CustomOnItemClickListener itemOnClick;
	
	private CustomOnItemClickListener itemExtendOnClick;

	/**
	 * Copied into each page only when getItem builds it, so changing it later does not affect
	 * pages already created.
	 */
	private boolean isShowZoomIcon = false;

	public EcouponAdapter(FragmentManager fm, ArrayList<String> imagePathList) {
		super(fm);
		this.imagePathList = imagePathList;
	}

	public ArrayList<String> getImagePathList() {
		return imagePathList;
	}

	public CustomOnItemClickListener getItemOnClick() {
		return itemOnClick;
	}

	public void setItemOnClick(CustomOnItemClickListener itemOnClick) {
		this.itemOnClick = itemOnClick;
	}

	/**
	 * The adapter keeps the list passed in, not a copy. Pages already built keep their old path.
	 */
	public void setImagePathList(ArrayList<String> imagePathList) {
		this.imagePathList = new ArrayList<String>();
		this.imagePathList = imagePathList;
	}

	public CustomOnItemClickListener getItemExtendOnClick() {
		return itemExtendOnClick;
	}

	public void setItemExtendOnClick(CustomOnItemClickListener itemExtendOnClick) {
		this.itemExtendOnClick = itemExtendOnClick;
	}

	@Override
	public Fragment getItem(final int position) {
		final int finalPosition = position;
		EcouponViewPageFragment f = (EcouponViewPageFragment) EcouponViewPageFragment
				.newInstance("", imagePathList.get(position % imagePathList.size()));
		f.setIsShowZoomIcon(isShowZoomIcon);
		f.setPosition(position);
	
		// A null itemOnClick at tap time means the tap is ignored.
		f.setImageOnClick(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (itemOnClick != null)
					itemOnClick.onItemClick(finalPosition);
			}
		});
		return f;

	}

	/**
	 * A page the system restored was not built by getItem, so it gets its click here.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		EcouponViewPageFragment f = (EcouponViewPageFragment) super.instantiateItem(container, position);
		// Pages made by getItem already have a handler and keep it, so only restored pages get
		// this one.
		if (f.getImageOnClick() == null) {
			f.setImageOnClick(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (itemOnClick != null)
						itemOnClick.onItemClick(position);
				}
			});
		}
		return f;
	}

	@Override
	public int getCount() {
		return imagePathList.size();
	}

	public boolean isShowZoomIcon() {
		return isShowZoomIcon;
	}

	public void setIsShowZoomIcon(boolean isShowZoomIcon) {
		this.isShowZoomIcon = isShowZoomIcon;
	}
}
