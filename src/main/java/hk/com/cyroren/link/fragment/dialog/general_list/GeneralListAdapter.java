/*
 * Adapts a raw list of Strings or Shop objects into rows inflated from listview_drop_down_item.
 * Each getView call recycles or inflates a row and rebinds the shared view fields to that row.
 * config then styles the row according to the item's runtime type and the adapter's flags. For
 * Strings, the HTML and header flags layer on top of the base styling.
 */
package hk.com.cyroren.link.fragment.dialog.general_list;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopShopCentre;
import hk.com.cyroren.link.utils.GeneralUtils;

import java.util.ArrayList;

public class GeneralListAdapter extends BaseAdapter {

	/**
	 * Untyped so that one adapter can hold either String or Shop items. It must be non-null,
	 * because getCount reads its size.
	 */
	private ArrayList list;
	private Context context;
	private final LayoutInflater inflater;

	/**
	 * Point at the views of the row currently being bound. findView overwrites them on every
	 * getView call.
	 */
	private TextView itemName;
	private TextView itemPoint;
	private TextView itemNo;
	/**
	 * -1 means "no custom color, use mainColor". Opaque white also has the int value -1, so it
	 * cannot be requested here.
	 */
	private int customTextColor = -1;
	private int mainColor;
	private int itemSelectColor;
	private int index = -1;
	private boolean hasHeader;
	private boolean isUseHtmlFormat = false;
	private int itemPadding = 0;

	public GeneralListAdapter(Context context, ArrayList list, int customTextColor) {
		super();
		this.list = list;
		this.context = context;
		this.customTextColor = customTextColor;
		// Both colors are resolved once from resources at construction time.
		mainColor = context.getResources().getColor(R.color.main_color);
		itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isUseHtmlFormat() {
		return isUseHtmlFormat;
	}

	public void setIsUseHtmlFormat(boolean isUseHtmlFormat) {
		this.isUseHtmlFormat = isUseHtmlFormat;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setStringList(ArrayList<String> stringList) {
		this.list = stringList;
	}

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	public int getCustomTextColor() {
		return customTextColor;
	}

	public void setCustomTextColor(int customTextColor) {
		this.customTextColor = customTextColor;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Inflates only when there is no recycled row. A recycled view comes with whatever styling
		// the last row left, so config sets padding, gravity and color on every bind.
		if (view == null) {
			view = inflater.inflate(R.layout.listview_drop_down_item, viewGroup, false);
		}

		findView(view);
		config(view, i);

		return view;
	}

	/**
	 * Items that are neither String nor Shop get no configuration at all.
	 */
	private void config(View view, final int i) {
		if (list.get(i) instanceof String) {

			final String name = (String) list.get(i);
			itemName.setText(name);
			// itemPadding is added to the converted bottom padding as raw pixels, without dip
			// conversion.
			itemName.setPadding(GeneralUtils.convertDipToPixels(13), GeneralUtils.convertDipToPixels(8),
					GeneralUtils.convertDipToPixels(8), GeneralUtils.convertDipToPixels(8) + itemPadding);
			itemName.setGravity(Gravity.LEFT);
			if (customTextColor != -1) {
				itemName.setTextColor(customTextColor);
			} else {
				itemName.setTextColor(mainColor);
			}
			// Applied after the color choice, so HTML text always ends up mid_light_gray, even
			// when customTextColor is set.
			if (isUseHtmlFormat) {
				itemName.setText(Html.fromHtml(name));
				itemName.setTextColor(context.getResources().getColor(R.color.mid_light_gray));
			}

			// Applied last, so the header styling overrides both the earlier padding (itemPadding
			// included) and any color chosen above.
			if (hasHeader) {
				view.setBackgroundColor(Color.WHITE);
				itemPoint.setVisibility(View.VISIBLE);
				itemName.setPadding(GeneralUtils.convertDipToPixels(5), GeneralUtils.convertDipToPixels(8),
						GeneralUtils.convertDipToPixels(8), GeneralUtils.convertDipToPixels(8));
				itemPoint.setPadding(GeneralUtils.convertDipToPixels(13), 0, 0, 0);
				itemName.setTextColor(context.getResources().getColor(R.color.drop_down_text_color));
			}
		} else if (list.get(i) instanceof Shop) {
			Shop shop = (Shop) list.get(i);
			ShopShopCentre shopShopCentre = shop.getShopShopCentre();

			// With no shop centre, the name is left empty.
			if (shopShopCentre != null) {
				itemName.setText(shopShopCentre.getName());
			} else {
				itemName.setText("");
			}
			itemName.setPadding(GeneralUtils.convertDipToPixels(13), GeneralUtils.convertDipToPixels(8),
					GeneralUtils.convertDipToPixels(8), GeneralUtils.convertDipToPixels(8));
			itemName.setGravity(Gravity.LEFT);
			itemName.setTextColor(mainColor);
			itemName.setBackgroundColor(Color.WHITE);

			itemNo.setVisibility(View.VISIBLE);
			// Builds the text as the localized "shop_no" label, then ": ", then the shop number.
			itemNo.setText(context.getString(R.string.shop_no) + ": " + shop.getShopNo());
			itemNo.setTextColor(mainColor);
			itemNo.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Must run before config, which writes to these fields.
	 */
	private void findView(View view) {
		itemName = (TextView) view.findViewById(R.id.item_name);
		itemPoint = (TextView) view.findViewById(R.id.item_point);
		itemNo = (TextView) view.findViewById(R.id.item_no);
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}
}
