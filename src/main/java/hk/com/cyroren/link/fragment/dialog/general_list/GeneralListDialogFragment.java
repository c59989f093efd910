/*
 * Shows a full-screen, dimmed dialog with a title and a ListView of either strings or shops,
 * backed by GeneralListAdapter. Callers set the fields through the setters before the dialog is
 * shown. onCreateView styles the window, inflates the layout, binds the views and defers setup
 * until the decor view first has a positive width. configView then builds the adapter, wires item
 * clicks so they dismiss the dialog, toggles the header, and registers a second layout listener
 * that limits the list height. Fields set after the first layout callback are not applied.
 */
package hk.com.cyroren.link.fragment.dialog.general_list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.dialog.BtnCloseDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class GeneralListDialogFragment extends BtnCloseDialogFragment {

	private View view;
	private int dialogScreenWidth = -1;
	private LayoutInflater mLayoutInflater;
	/**
	 * Guards the one-time setup in the decor view's layout callback.
	 */
	private boolean isFirstCreate = true;
	private ArrayList<Shop> shopList;
	private String title;
	private boolean hasHeader = false;
	private boolean isHeightMatchParent = false;
	/**
	 * Cap for the list height in pixels: two thirds of the visible height at creation, replaced by
	 * two fifths when a header is shown.
	 */
	private int scrollViewMaxHeight;
	private ArrayList<String> stringList;
	private CustomOnItemClickListener customOnItemClickListener;
	private AdapterView.OnItemClickListener listItemListener;
	private OnClickListener headerBtnListener;
	private ListView generalListView;
	private TextView headerTitleTv;
	private View findMyCarInstructionView;
	private View closeBtn;
	/**
	 * Passed to the adapter, where -1 selects the adapter's main color.
	 */
	private int contentTextColor = -1;
	private View borderLayout;
	private View bgLayout;
	private TextView generalTitleTv;
	private boolean isUseHtmlFormat = false;
	private int itemPadding = 0;

	public static GeneralListDialogFragment newInstance() {
		return new GeneralListDialogFragment();
	}

	public boolean isUseHtmlFormat() {
		return isUseHtmlFormat;
	}

	public void setIsUseHtmlFormat(boolean isUseHtmlFormat) {
		this.isUseHtmlFormat = isUseHtmlFormat;
	}

	public boolean isHeightMatchParent() {
		return isHeightMatchParent;
	}

	public void setIsHeightMatchParent(boolean isHeightMatchParent) {
		this.isHeightMatchParent = isHeightMatchParent;
	}

	public ArrayList<Shop> getShopList() {
		return shopList;
	}

	public void setShopList(ArrayList<Shop> shopList) {
		this.shopList = shopList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHasHeader() {
		return hasHeader;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public ArrayList<String> getStringList() {
		return stringList;
	}

	public void setStringList(ArrayList<String> stringList) {
		this.stringList = stringList;
	}

	public CustomOnItemClickListener getCustomOnItemClickListener() {
		return customOnItemClickListener;
	}

	public void setCustomOnItemClickListener(CustomOnItemClickListener customOnItemClickListener) {
		this.customOnItemClickListener = customOnItemClickListener;
	}

	public OnItemClickListener getListItemListener() {
		return listItemListener;
	}

	public void setListItemListener(OnItemClickListener listItemListener) {
		this.listItemListener = listItemListener;
	}

	public OnClickListener getHeaderBtnListener() {
		return headerBtnListener;
	}

	public void setHeaderBtnListener(OnClickListener headerBtnListener) {
		this.headerBtnListener = headerBtnListener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Transparent background plus dim and full-screen size, so only the inflated layout shows
		// over a darkened screen.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		lp.dimAmount = 0.7f; // Dim level. 0.0 - no dim, 1.0 - completely
								// opaque
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(lp);
		getDialog().getWindow()
				.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		view = getDialog().getWindow().getDecorView();
		getDialog().setCanceledOnTouchOutside(true);

		// Make title bar invisible
		int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
		View titleView = getDialog().findViewById(titleId);

		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = getDialog().findViewById(divierId);
		if (divider != null) {
			divider.setVisibility(View.GONE);
		}

		// Integer division truncates first. A visible height of 1000 gives 1000 / 3 = 333, then
		// 333 * 2 = 666.
		scrollViewMaxHeight = GeneralUtils.getVisibleScreenHeight(getActivity()) / 3 * 2;
		View mainLayout = inflater.inflate(R.layout.dialog_fragment_general, null);
		mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findView(mainLayout);

		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Setup waits for a positive width. Early layout passes can report 0, and
				// configBorderLayout needs the real width.
				if (view != null) {
					dialogScreenWidth = view.getWidth();

					if (dialogScreenWidth > 0) {
						if (isFirstCreate) {

							configBorderLayout(closeBtn, bgLayout, borderLayout, dialogScreenWidth);

							configView();

							isFirstCreate = false;
						}
					}
				}
			}
		});
		return mainLayout;
	}

	/**
	 * Runs once from the first usable layout callback.
	 */
	private void configView() {
		GeneralListAdapter adapter;

		// stringList wins when both lists are set.
		if (stringList != null) {
			adapter = new GeneralListAdapter(getActivity(), stringList, contentTextColor);
		} else if (shopList != null) {
			adapter = new GeneralListAdapter(getActivity(), shopList, contentTextColor);
		} else {
			// With neither list set, the method returns here, so the title, header, click handling
			// and height cap are never configured.
			return;
		}

		// The adapter's itemPadding is not set here and keeps its default of 0.
		adapter.setHasHeader(hasHeader);
		adapter.setIsUseHtmlFormat(isUseHtmlFormat);

		generalListView.setAdapter(adapter);

		// Without a listItemListener, rows are not wired to any click handler.
		if (listItemListener != null) {
			generalListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Dismisses first and then forwards the click. The state-loss variant still
					// dismisses even after the host's state has been saved.
					dismissAllowingStateLoss();
					listItemListener.onItemClick(adapterView, view, i, l);
				}
			});
		}

		// A null title keeps whatever text the layout defines.
		if (title != null) {
			generalTitleTv.setText(title);
		}
		if (hasHeader) {
			GAManager.sendScreenView(getActivity().getApplication(), "Park My Car (instruction Guide)");

			findMyCarInstructionView.setVisibility(View.VISIBLE);
			headerTitleTv.setVisibility(View.VISIBLE);
			// Overrides the cap set in onCreateView before the height listener reads it. A visible
			// height of 1200 gives 1200 / 5 = 240, then 240 * 2 = 480.
			scrollViewMaxHeight = GeneralUtils.getVisibleScreenHeight(getActivity()) / 5 * 2;
		} else {
			// Without a header, the title takes the first-title background and the header views
			// are hidden.
			ImageUtils.setViewBackground(generalTitleTv,
					ContextCompat.getDrawable(getActivity(), R.drawable.dialog_first_title_bg));
			headerTitleTv.setVisibility(View.GONE);
			findMyCarInstructionView.setVisibility(View.GONE);
		}

		// Control list view height
		ViewTreeObserver vto = generalListView.getViewTreeObserver();
		// Fires on every layout of the list, so the height rule is re-applied whenever the list
		// lays out again.
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (generalListView != null && generalListView.getWidth() != -1) {
					// HTML content or the match-parent flag makes the list as tall as the visible
					// screen height, ignoring the cap.
					if (isUseHtmlFormat || isHeightMatchParent) {
						generalListView.getLayoutParams().height = GeneralUtils
								.getVisibleScreenHeight(getActivity());
					} else if (generalListView.getHeight() > scrollViewMaxHeight) {
						generalListView.getLayoutParams().height = scrollViewMaxHeight;
					}
				}
			}
		});
	}

	/**
	 * Must run before any layout callback, since both configView and the height listener use these
	 * fields.
	 */
	private void findView(View mainLayout) {
		closeBtn = mainLayout.findViewById(R.id.btn_close);
		borderLayout = mainLayout.findViewById(R.id.border_layout);
		bgLayout = mainLayout.findViewById(R.id.layout);
		generalTitleTv = (TextView) mainLayout.findViewById(R.id.general_title);
		generalListView = (ListView) mainLayout.findViewById(R.id.general_list_view);
		headerTitleTv = (TextView) mainLayout.findViewById(R.id.header_title);
		findMyCarInstructionView = mainLayout.findViewById(R.id.find_my_car_instruction);
	}

	public int getContentTextColor() {
		return contentTextColor;
	}

	public void setContentTextColor(int contentTextColor) {
		this.contentTextColor = contentTextColor;
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}
}
