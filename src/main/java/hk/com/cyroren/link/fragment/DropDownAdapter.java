/*
 * List adapter for drop-down menus that shows one text row per string, drawing the row at index in
 * a highlight colour and the rest in the normal drop-down colour. getView reuses or inflates a
 * row, findView stores its text view in a field, and config then fills that same field, so the two
 * must run in that order for each row. getItem and getItemId return null and 0, so callers go by
 * position.
 */
package hk.com.cyroren.link.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyroren.R;

import java.util.ArrayList;

public class DropDownAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> stringList;
	private int mainColor;
	private int itemSelectColor;
	private int gravity;

	private TextView itemName;
	/**
	 * -1 matches no position, so nothing is highlighted until setIndex is called.
	 */
	private int index = -1;

	private final LayoutInflater inflater;

	public DropDownAdapter(Context inContext, ArrayList inStoreInfoList) {
		this.stringList = inStoreInfoList;
		this.context = inContext;

		mainColor = context.getResources().getColor(R.color.drop_down_text_color);
		itemSelectColor = context.getResources().getColor(R.color.menu_item_clicked_color);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<String> getStringList() {
		return stringList;
	}

	/**
	 * Replacing the list does not call notifyDataSetChanged, so the list view refreshes only when
	 * the caller notifies it.
	 */
	public void setStringList(ArrayList<String> stringList) {
		this.stringList = stringList;
	}

	@Override
	public int getCount() {
		return stringList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View targetView;

		if (convertView == null) {
			targetView = inflater.inflate(R.layout.listview_drop_down_item, parent, false);
		} else {
			targetView = convertView;
		}

		findView(targetView);

		config(targetView, position);

		return targetView;
	}

	private void config(View view, int position) {
		itemName.setText(stringList.get(position));

		//Change Height
		ViewGroup.LayoutParams params = itemName.getLayoutParams();
		// A height taken from a dimension resource is forced on each row, overriding the height
		// from the inflated layout.
		params.height = context.getResources().getDimensionPixelSize(R.dimen.drop_down_height);
		itemName.setLayoutParams(params);

		// 0, the unset default, means centred both ways; any other value passed to setGravity is
		// used as is.
		if (gravity != 0) {
			itemName.setGravity(gravity);
		} else {
			itemName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}

		if (index == position) {
			itemName.setTextColor(itemSelectColor);
		} else {
			itemName.setTextColor(mainColor);
		}
	}

	private void findView(View view) {
		itemName = (TextView) view.findViewById(R.id.item_name);
	}

}
