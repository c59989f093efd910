/*
 * Static helpers that each create a dialog fragment with its newInstance factory, hand it data and
 * listeners through setters, and only then show it on a fragment manager. Most use the dialog
 * class's simple name as the fragment tag. showAd first loads the ad image with Universal Image
 * Loader and shows its dialog only from the load-complete callback. The two showShopCoupon
 * overloads return the fragment they showed, or null when the promotion has no image path.
 */
package hk.com.cyroren.link.utils;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import hk.com.cyroren.link.fragment.dialog.ad_image.AdImageDialogFragment;
import hk.com.cyroren.link.fragment.dialog.agreement.AgreementDialogFragment;
import hk.com.cyroren.link.fragment.dialog.findmycar_instruction.FindMyCarInstructionDialogFragment;
import hk.com.cyroren.link.fragment.dialog.general_list.GeneralListDialogFragment;
import hk.com.cyroren.link.fragment.dialog.privileges_list.PrivilegesListDialogFragment;
import hk.com.cyroren.link.fragment.dialog.services_type.ServiceTypeDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogFragment;
import hk.com.cyroren.link.fragment.dialog.shop_coupon_image.ShopCouponPopUpDialogListener;
import hk.com.cyroren.link.pojo.CarParkPrivilegeType;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.pojo.ServiceType;
import hk.com.cyroren.link.pojo.Shop;
import hk.com.cyroren.link.pojo.ShopPromotion;

import java.util.ArrayList;

public class DialogUtils
{
	/**
	 * Nothing is shown for a null or empty URL, or when the image load fails or is cancelled.
	 */
	public static void showAd(FragmentManager fragmentManager, String imageUrl,
			boolean isBorder, final View.OnClickListener onClickListener, final GaDataCollection mGaDataCollection)
	{
		if (!TextUtils.isEmpty(imageUrl))
		{
			// The URL goes through ImageUtils.getImageLink for loading, while the dialog below
			// receives the raw imageUrl. The load is asynchronous, so this method returns before
			// any dialog appears.
			ImageLoader.getInstance().loadImage(ImageUtils.getImageLink(imageUrl), new ImageLoadingListener()
					{
				@Override
				public void onLoadingStarted(String imageUri, View view)
				{
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					// The manager is checked when the callback fires, not when showAd is called.
					if(fragmentManager!=null)
					{
						try
						{
							final AdImageDialogFragment adImageDialogFragment = AdImageDialogFragment
									.newInstance(isBorder);
							adImageDialogFragment.setmGaDataCollection(mGaDataCollection);
							adImageDialogFragment.setImageOnClickListenr(onClickListener);
							adImageDialogFragment.setImageUrl(imageUrl);
							adImageDialogFragment.show(fragmentManager,AdImageDialogFragment.class.getSimpleName());
						}
						catch(Exception e)
						{
							// Any exception from building or showing the dialog, such as show
							// being refused once the host has saved its state, is printed and
							// swallowed, so the ad is simply not shown.
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
				}});
		}
	}

	public static ShopCouponPopUpDialogFragment showShopCoupon(Fragment fragment,
																			ShopPromotion shopPromotion,
																			final View.OnClickListener onClickListener,
						ShopCouponPopUpDialogListener mShopCouponPopUpDialogListener)
	{
		// A one-element array holds the result; it stays null, and null is returned, when the
		// promotion has no image path.
		final ShopCouponPopUpDialogFragment shopCouponDialogFragment[] = {null};
		shopPromotion.getImagePath();

		// shopPromotion must be non-null, since its image path is read before any check.
		if (!TextUtils.isEmpty(shopPromotion.getImagePath()))
		{
                            shopCouponDialogFragment[0] = ShopCouponPopUpDialogFragment.newInstance();
                            shopCouponDialogFragment[0].setImageOnClickListenr(onClickListener);
							// Unlike the FragmentManager overload, this one sets the parent
							// fragment and shows on the host activity's support manager, so the
							// fragment must be attached to an activity when this is called.
							shopCouponDialogFragment[0].setParentFragment(fragment);
							shopCouponDialogFragment[0].setShopPromotion(shopPromotion);
							shopCouponDialogFragment[0].setShopCouponPopUpDialogListener(mShopCouponPopUpDialogListener);
                            shopCouponDialogFragment[0].show(fragment.getActivity().
																getSupportFragmentManager(),
																ShopCouponPopUpDialogFragment.class.getSimpleName());
		}
		return shopCouponDialogFragment[0];
	}

	/**
	 * Shows on the given support manager and sets no parent fragment; otherwise it behaves like
	 * the Fragment overload, returning null when the promotion has no image path.
	 */
	public static ShopCouponPopUpDialogFragment showShopCoupon(android.support.v4.app.FragmentManager fragmentManager,
																			   ShopPromotion shopPromotion,
																			   final View.OnClickListener onClickListener,
																			   ShopCouponPopUpDialogListener mShopCouponPopUpDialogListener)
	{
		final ShopCouponPopUpDialogFragment shopCouponDialogFragment[] = {null};
		shopPromotion.getImagePath();

		if (!TextUtils.isEmpty(shopPromotion.getImagePath()))
		{
			shopCouponDialogFragment[0] = ShopCouponPopUpDialogFragment.newInstance();
			shopCouponDialogFragment[0].setImageOnClickListenr(onClickListener);
			shopCouponDialogFragment[0].setShopPromotion(shopPromotion);
			shopCouponDialogFragment[0].setShopCouponPopUpDialogListener(mShopCouponPopUpDialogListener);
			shopCouponDialogFragment[0].show(fragmentManager,ShopCouponPopUpDialogFragment.class.getSimpleName());
		}
		return shopCouponDialogFragment[0];
	}

    /**
     * There are no null or empty checks here: the list and description go straight to the dialog.
     */
    public static void showPrivileges(FragmentManager fragmentManager,
    		ArrayList<CarParkPrivilegeType> carParkPrivilegeTypes, String description)
    {
    	final PrivilegesListDialogFragment privilegesListDialogFragment =
    	    		PrivilegesListDialogFragment.newInstance();
    	privilegesListDialogFragment.setCarParkPrivilegeTypeList(carParkPrivilegeTypes);
    	privilegesListDialogFragment.setDescription(description);
    	privilegesListDialogFragment.show(fragmentManager,PrivilegesListDialogFragment.class.getSimpleName());
    }

	public static void showServiceType(FragmentManager fragmentManager,
									   ArrayList<ServiceType> serviceTypesList, String description)
	{
		final ServiceTypeDialogFragment serviceTypeDialogFragment =
				ServiceTypeDialogFragment.newInstance();
		serviceTypeDialogFragment.setServiceTypeList(serviceTypesList);
		// The description argument becomes the dialog's title.
		serviceTypeDialogFragment.setTitle(description);
		serviceTypeDialogFragment.show(fragmentManager,ServiceTypeDialogFragment.class.getSimpleName());
	}

	public static void showCarParkDialog(FragmentManager fragmentManager,
                                         ArrayList<String> stringList,String title)
    {
    	final FindMyCarInstructionDialogFragment findMyCarInstructionDialogFragment =
    	    		FindMyCarInstructionDialogFragment.newInstance();
    	findMyCarInstructionDialogFragment.setStringList(stringList);
    	findMyCarInstructionDialogFragment.setTitle(title);
    	// This dialog has a header, unlike the general list dialogs below, which all set it to
    	// false.
    	findMyCarInstructionDialogFragment.setHasHeader(true);
    	// Shown under the GeneralListDialogFragment tag rather than its own class name, so a tag
    	// lookup by that name can return this dialog as well as the general list ones.
    	findMyCarInstructionDialogFragment.show(fragmentManager,
    	    					GeneralListDialogFragment.class.getSimpleName());
    }

    /**
     * Plain-text strings, with the caller choosing the height. The four-argument overload further
     * down instead forces HTML formatting and full height.
     */
    public static void showGeneralDialog(FragmentManager fragmentManager, 
            ArrayList<String> stringList, String title, boolean isHeightMatchParent, AdapterView.OnItemClickListener listItmeOnCLick)
    {
        final GeneralListDialogFragment generalListDialogFragment = GeneralListDialogFragment.newInstance();
        generalListDialogFragment.setStringList(stringList);
        generalListDialogFragment.setTitle(title);
        generalListDialogFragment.setHasHeader(false);
        generalListDialogFragment.setIsHeightMatchParent(isHeightMatchParent);
        generalListDialogFragment.setListItemListener(listItmeOnCLick);
        generalListDialogFragment.show(fragmentManager,
                        GeneralListDialogFragment.class.getSimpleName());
    }

    /**
     * The same general list dialog, filled with shops instead of strings and always at full
     * height; HTML formatting is not set.
     */
    public static void showGeneralShopDialog(FragmentManager fragmentManager,
    		ArrayList<Shop> shopList, String title, AdapterView.OnItemClickListener listItmeOnCLick)
    {
    	final GeneralListDialogFragment generalListDialogFragment =
    		    GeneralListDialogFragment.newInstance();
		    generalListDialogFragment.setShopList(shopList);
		    generalListDialogFragment.setTitle(title);
		    generalListDialogFragment.setHasHeader(false);
			generalListDialogFragment.setListItemListener(listItmeOnCLick);
			generalListDialogFragment.setIsHeightMatchParent(true);
		    generalListDialogFragment.show(fragmentManager,
		    					GeneralListDialogFragment.class.getSimpleName());
    }

    /**
     * Renders the strings as HTML and always uses full height, whereas the five-argument overload
     * leaves HTML off and lets the caller choose the height.
     */
    public static void showGeneralDialog(FragmentManager fragmentManager,
            ArrayList<String> stringList, String title, AdapterView.OnItemClickListener listItmeOnCLick)
    {
        final GeneralListDialogFragment generalListDialogFragment = GeneralListDialogFragment.newInstance();
        generalListDialogFragment.setStringList(stringList);
        generalListDialogFragment.setTitle(title);
        generalListDialogFragment.setHasHeader(false);
        generalListDialogFragment.setListItemListener(listItmeOnCLick);
        generalListDialogFragment.setIsUseHtmlFormat(true);
        generalListDialogFragment.setIsHeightMatchParent(true);
        generalListDialogFragment.show(fragmentManager,
                        GeneralListDialogFragment.class.getSimpleName());
    }

    public static void showAgreementDialog(FragmentManager fragmentManager,
    					String agreementStr, String title)
    {
    	final AgreementDialogFragment agreementDialogFragment =
    	    			AgreementDialogFragment.newInstance();
    	// The title and agreement text are set before show is called, as in every helper here.
    	agreementDialogFragment.setDialogTitleStr(title);
    	agreementDialogFragment.setAgreementString(agreementStr);
    	agreementDialogFragment.show(fragmentManager,
    	    				AgreementDialogFragment.class.getSimpleName());
    }
}
