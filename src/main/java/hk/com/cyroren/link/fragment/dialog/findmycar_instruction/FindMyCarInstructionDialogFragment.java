/*
 * Shows a full-screen, dimmed dialog with a title and a single text block that lists instruction
 * strings as "- " bullets. Callers set the fields through the setters before the dialog is shown.
 * onCreateView styles the window, inflates the layout and binds the child views. It then waits for
 * the first global layout of the decor view and passes the measured width to configBorderLayout
 * before running configView. The fields are read only in that first layout callback, so values set
 * after it are not applied.
 */
package hk.com.cyroren.link.fragment.dialog.findmycar_instruction;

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
import android.widget.TextView;

import com.cyroren.R;

import hk.com.cyroren.link.custom.CustomOnItemClickListener;
import hk.com.cyroren.link.fragment.dialog.BtnCloseDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.ArrayList;

public class FindMyCarInstructionDialogFragment extends BtnCloseDialogFragment {

	/**
	 * Holds the dialog window's decor view, whose width is read in each layout callback.
	 */
	private View view;
	/**
	 * Stays -1 until the first layout pass reports a width.
	 */
	private int dialogScreenWidth = -1;
	private LayoutInflater mLayoutInflater;
	/**
	 * Makes sure the one-time setup in the layout callback runs once, because global layout fires
	 * on every layout pass.
	 */
	private boolean isFirstCreate = true;
	private ArrayList<Shop> shopList;
	private String title;
	private boolean hasHeader = false;
	private boolean isHeightMatchParent = false;
	private int scrollViewMaxHeight;
	private ArrayList<String> stringList;
	private CustomOnItemClickListener customOnItemClickListener;
	private AdapterView.OnItemClickListener listItemListener;
	private OnClickListener headerBtnListener;
	private View closeBtn;
	private int contentTextColor = -1;
	private View borderLayout;
	private View bgLayout;
	private TextView generalTitleTv;
	private TextView headerTitleTv;
	private boolean isUseHtmlFormat = false;
	private View findMyCarInstructionView;
	private TextView listStringText;
	private int itemPadding = 0;

	public static FindMyCarInstructionDialogFragment newInstance() {
		return new FindMyCarInstructionDialogFragment();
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
		// A transparent window background leaves only the inflated layout visible over the dim.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
		// Tints what lies behind the dialog at 70% darkness. The tint takes effect only with
		// FLAG_DIM_BEHIND, which is added below.
		lp.dimAmount = 0.7f; // Dim level. 0.0 - no dim, 1.0 - completely
		// opaque
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getDialog().getWindow().setAttributes(lp);
		// Sets the size again through setLayout so the window fills the screen even if the
		// attributes above are reset.
		getDialog().getWindow()
				.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		view = getDialog().getWindow().getDecorView();
		// A tap outside the content cancels the dialog. The window itself matches the screen, so
		// this depends on how the platform measures "outside".
		getDialog().setCanceledOnTouchOutside(true);

		// Make title bar invisible
		int titleId = getDialog().getContext().getResources().getIdentifier("android:id/title", null, null);
		// getIdentifier returns 0 when no such resource exists, and the null check below then
		// skips hiding.
		View titleView = getDialog().findViewById(titleId);

		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
		int divierId = getDialog().getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = getDialog().findViewById(divierId);
		if (divider != null) {
			divider.setVisibility(View.GONE);
		}

		// A null parent means the root's layout_ attributes are not applied; size and position
		// come from configBorderLayout and the window settings.
		View mainLayout = inflater.inflate(R.layout.dialog_fragment_findmycar_instruction, null);
		// Must run before the layout listener is registered, because the listener reads closeBtn,
		// bgLayout, borderLayout and the text views.
		findView(mainLayout);

		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Updated on every layout pass, but only the first value is used for setup.
				dialogScreenWidth = view.getWidth();

				if (isFirstCreate) {
					configBorderLayout(closeBtn, bgLayout, borderLayout, dialogScreenWidth);
					configView();

					isFirstCreate = false;
				}
			}
		});

		return mainLayout;
	}

	/**
	 * Fills the text and toggles the header from the current fields. It is called once from the
	 * first layout callback.
	 */
	private void configView() {
		if (stringList != null) {
			String allListString = new String();
			// Joins the entries with "- " before each one and a newline between them. For example,
			// ["a", null, "b"] becomes "- a\n\n- b": a null entry leaves a blank line, and an
			// empty list clears the text.
			for (int i = 0; i < stringList.size(); i++) {
				if (stringList.get(i) != null) {
					allListString += "- " + stringList.get(i);
				}
				if (i != stringList.size() - 1) {
					allListString += "\n";
				}
			}

			listStringText.setText(allListString);
		}

		// A null title keeps whatever text the layout defines.
		if (title != null) {
			generalTitleTv.setText(title);
		}

		if (hasHeader) {
			// Records a screen view with GAManager, but only when the header variant is shown.
			GAManager.sendScreenView(getActivity().getApplication(), "Park My Car (instruction Guide)");

			findMyCarInstructionView.setVisibility(View.VISIBLE);
			headerTitleTv.setVisibility(View.VISIBLE);
			// Integer division truncates before the multiply. A visible height of 1001 gives 1001
			// / 5 = 200, then 200 * 2 = 400.
			scrollViewMaxHeight = GeneralUtils.getVisibleScreenHeight(getActivity()) / 5 * 2;
		} else {
			// Without a header, the general title takes the first-title background and both header
			// views are hidden.
			ImageUtils.setViewBackground(generalTitleTv,
					ContextCompat.getDrawable(getActivity(), R.drawable.dialog_first_title_bg));
			headerTitleTv.setVisibility(View.GONE);
			findMyCarInstructionView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the views by id from the inflated layout. The casts assume those ids are TextViews in
	 * the layout.
	 */
	private void findView(View mainLayout) {
		closeBtn = mainLayout.findViewById(R.id.btn_close);
		borderLayout = mainLayout.findViewById(R.id.border_layout);
		bgLayout = mainLayout.findViewById(R.id.layout);
		generalTitleTv = (TextView) mainLayout.findViewById(R.id.general_title);
		headerTitleTv = (TextView) mainLayout.findViewById(R.id.header_title);
		findMyCarInstructionView = mainLayout.findViewById(R.id.find_my_car_instruction);
		listStringText = (TextView) mainLayout.findViewById(R.id.list_string_text);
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
