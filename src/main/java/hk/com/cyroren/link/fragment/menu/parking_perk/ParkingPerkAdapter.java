/*
 * Binds a list of CarPark objects to the rows of the car park list. getView reuses a recycled row
 * when one is given. findView then points the shared view fields at that row's children, and
 * config fills them from the car park at that position, so findView must run before config on
 * every call. Rows with a shopping centre load its thumbnail through ImageLoader over a
 * placeholder, and rows without one keep the placeholder at a fixed size. The list is held by
 * reference: setCarParkList replaces it and addCarParkList appends to it, and callers then call
 * notifyDataSetChanged.
 */
package hk.com.cyroren.link.fragment.menu.parking_perk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;
import hk.com.cyroren.link.utils.StringUtils;

import java.util.ArrayList;

/**
 * @OVERVIEW ParkingPerkAdapter
 * 
 *           It is the adapter of the car park list.
 **/
public class ParkingPerkAdapter extends BaseAdapter {
	/**
	 * Rows shown, in display order; getCount and config read it directly, so it must not be null.
	 */
	private ArrayList<CarPark> carParkList;
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * These view fields hold the children of whichever row findView last ran on, not of a fixed
	 * row.
	 */
	private TextView carParkCountTv;
	private TextView itemName;
	private TextView districtName;
	private TextView carParkName;
	private int mallImageWidth;
	private int mallImageHeight;
	private ImageView bgPImageView;
	private View itemLayout;

	private int mainColor;
	private int itemSelectColor;

	public ParkingPerkAdapter(Context context, ArrayList carParkList) {
		this.carParkList = carParkList;
		this.context = context;
		mainColor = context.getResources().getColor(R.color.main_color);
		itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
		// Cache the LayoutInflate to avoid asking for a new one each
		// time.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The image cell is half the screen width, and its height keeps the MALL_IMAGE_HEIGHT to
		// MALL_IMAGE_WIDTH ratio; multiplying before dividing limits integer truncation. For
		// example, a 1080-pixel-wide screen gives a width of 540.
		mallImageWidth = GeneralUtils.getScreenWidth(context) / 2;
		mallImageHeight = mallImageWidth * TheLinkConstant.MALL_IMAGE_HEIGHT / TheLinkConstant.MALL_IMAGE_WIDTH;
	}

	public ArrayList<CarPark> getCarParkList() {
		return carParkList;
	}

	public void setCarParkList(ArrayList<CarPark> carParkList) {
		this.carParkList = carParkList;
	}

	/**
	 * Appends to the list currently held, which is the list object last passed to setCarParkList
	 * or to the constructor.
	 */
	public void addCarParkList(ArrayList<CarPark> carParkList) {
		this.carParkList.addAll(carParkList);
	}

	@Override
	public int getCount() {
		return carParkList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		// Inflates only when no recycled row is offered; a recycled row still carries the previous
		// item's content, which config overwrites.
		if (v == null) {
			v = inflater.inflate(R.layout.listview_parking_perk, viewGroup, false);
		}
		findView(v);
		config(v, position);
		return v;
	}

	private void config(View view, int position) {

		ImageView mallIv = (ImageView) view.findViewById(R.id.mall_image);

		CarPark carPark = carParkList.get(position);

		if (carPark.getDistricts() != null) {

			districtName.setText(carPark.getDistricts().getName());
		} else {
			// Without a district the text is cleared so a recycled row does not keep the old
			// district.
			districtName.setText("");
		}

		if (carPark.getShopCentre() != null) {
			String imageLink = carPark.getShopCentre().getThumbnailPath();
			// The row height follows the computed image height so the row matches the thumbnail.
			ImageUtils.setViewWidthAndHeight(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, mallImageHeight);
			itemLayout.getLayoutParams().height = mallImageHeight;

			// The placeholder is set before loading so a recycled row does not show the previous
			// item's image while the new one loads.
			ImageUtils.displayNoImageView(mallIv, context);

			ImageLoader.getInstance().displayImage(ImageUtils.getImageLink(imageLink), mallIv, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (mallIv != null) {
								// On failure the placeholder is restored.
								ImageUtils.displayNoImageView(mallIv, context);
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (mallIv != null) {
								// Crops the loaded image to fill the cell.
								mallIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			// With a centre name, the title is the centre and the subtitle is the car park;
			// otherwise the car park name moves to the title and the subtitle falls back to the
			// generic car park string.
			if (!TextUtils.isEmpty(carPark.getShopCentre().getName())) {

				itemName.setText(carPark.getShopCentre().getName());
				carParkName.setText(carPark.getName());
			} else {
				itemName.setText(carPark.getName());
				carParkName.setText(context.getString(R.string.car_park));
			}
		} else {
			// set car park
			itemName.setText(carPark.getName());

			carParkName.setText(context.getString(R.string.car_park));
			ImageUtils.displayNoImageView(mallIv, context);
			// Without a shop centre, the placeholder is sized explicitly to the computed cell.
			ImageUtils.setViewWidthAndHeight(mallIv, mallImageWidth, mallImageHeight);
			ImageUtils.setViewWidthAndHeight(itemLayout, ViewGroup.LayoutParams.MATCH_PARENT, mallImageHeight);
		}

		// SRC_IN keeps the image's alpha shape and paints it in the given color.
		bgPImageView.setColorFilter(context.getResources().getColor(R.color.parking_perk_bg_p_textcolor), PorterDuff
				.Mode.SRC_IN);

		// Shows the available space count from the car park's facility record, formatted by
		// StringUtils.
		carParkCountTv.setText(StringUtils.getFormattedAvailableCarParksWithZero(context, carPark.getTbCarParkFacility().getAvailableCarparkspce()));

	}

	private void findView(View view) {
		carParkCountTv = (TextView) view.findViewById(R.id.car_park_count);
		itemName = (TextView) view.findViewById(R.id.item_name);
		bgPImageView = (ImageView) view.findViewById(R.id.item_bg_p_imageview);
		carParkName = (TextView) view.findViewById(R.id.car_park_name);
		districtName = (TextView) view.findViewById(R.id.district_name);
		itemLayout = view.findViewById(R.id.item_layout);

	}

}
