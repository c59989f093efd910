/*
 * Builds and starts Android intents for the app's own screens and for outside apps: dialing, a
 * splash restart, image preview, a search tab, web pages, shop screens, event details, sharing a
 * link and playing a video. Most methods put values under keys that the target activity defines
 * and call startActivity on the caller. The two shop entry points first fetch a shop list through
 * SelectShopFragment. Their callback then shows a no-network dialog, opens one shop through
 * goOnlyOneShopActivity, or offers a choice. The callbacks use the captured Activity for strings,
 * the fragment manager and startActivity.
 */
package hk.com.cyroren.link.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cyroren.R;

import hk.com.cyroren.link.activity.EventDetailActivity;
import hk.com.cyroren.link.activity.ImagePreviewActivity;
import hk.com.cyroren.link.activity.SearchActivity;
import hk.com.cyroren.link.activity.SelectShopActivity;
import hk.com.cyroren.link.activity.ShopActivity;
import hk.com.cyroren.link.activity.WebActivity;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.fragment.other.select_shop.SelectShopFragment;
import hk.com.cyroren.link.fragment.other.select_shop.SelectShopInterface;
import hk.com.cyroren.link.main.SplashActivity;
import hk.com.cyroren.link.pojo.Shop;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {


    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call. A
     * null or empty number does nothing. Any exception from startActivity, such as when no dialer
     * app exists, is printed, logged and swallowed.
     */
    public static void dial(Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + number));
                context.startActivity(callIntent);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLogger.d("Call Failed", "Call app not found");
            }
        }
    }

    /**
     * NEW_TASK combined with CLEAR_TASK drops every activity in the current task, so the splash
     * screen becomes the only one. Finishing the caller afterwards ends it right away instead of
     * leaving it to the cleared task.
     */
    public static void goSplashScreen(Activity mActivity) {
        Intent mIntent = new Intent(mActivity, SplashActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mActivity.startActivity(mIntent);
        mActivity.finish();
    }

    /**
     * The path is passed on unchecked; ImagePreviewActivity reads it under its IMAGE_PATH key.
     */
    public static void goImagePreview(Activity mActivity, String filePath) {
        Intent mIntent = new Intent(mActivity, ImagePreviewActivity.class);
        mIntent.putExtra(ImagePreviewActivity.IMAGE_PATH, filePath);
        mActivity.startActivity(mIntent);
    }

    public static void goSearchActivity(Activity mActivity, int index) {
        Intent mIntent = new Intent(mActivity, SearchActivity.class);
        mIntent.putExtra(SearchActivity.TAB_INDEX, index);
        mActivity.startActivity(mIntent);
    }

    /**
     * Fetches the shops for mallId and filters them by areaCode and districtId. On failure it
     * shows a one-button no-network alert. If zero or one shop is left, it opens ShopActivity
     * directly with mallId and mallName. If two or more are left, it opens SelectShopActivity with
     * all four values so that screen can repeat the filtering. Example: three shops come back, one
     * matches the district, so ShopActivity opens.
     */
    public static void goSelectShopActivity(final int mallId, final String mallName, final Activity activity, final int districtId, final String areaCode) {
        SelectShopFragment.getShopListByShopIdApi(mallId, activity, new SelectShopInterface() {
            @Override
            public void getShopList(boolean isSuccess, ArrayList<Shop> shopList) {
                if (!isSuccess) {
                    AlertDialogFragment alertAccountExistsDialog = AlertDialogFragment.showOneBtnDialog(activity.getString(R.string.alert_no_network), activity.getString(R.string.ok), null);
                    alertAccountExistsDialog.show(activity.getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                } else {
                    SelectShopFragment.filterShopList(shopList, areaCode, districtId);
                    // The count is read from shopList after filterShopList has run on it. Zero
                    // shops also leads to ShopActivity, using the mall id and name.
                    if (shopList.size() <= 1) {
                        goOnlyOneShopActivity(mallId, mallName, activity);
                    } else {
                        Intent mIntent = new Intent(activity, SelectShopActivity.class);
                        mIntent.putExtra(SelectShopActivity.SHOP_ID, mallId);
                        mIntent.putExtra(SelectShopActivity.SHOP_NAME, mallName);
                        mIntent.putExtra(SelectShopActivity.DISTRICT_ID, districtId);
                        mIntent.putExtra(SelectShopActivity.AREA_CODE, areaCode);
                        activity.startActivity(mIntent);
                    }
                }
            }
        });
    }

    /**
     * Fetches shops for shopId and narrows them to those that getMultiShopItemByShopId returns for
     * mallId. For zero or one match it opens ShopActivity with shopId and shopName. For several
     * matches it shows SelectShopFragment's chooser dialog. A failed fetch shows the same
     * no-network alert as goSelectShopActivity.
     */
    public static void goShopActivity(final int shopId, final String shopName, final Activity activity, final int mallId) {
        SelectShopFragment.getShopListByShopIdApi(shopId, activity, new SelectShopInterface() {
            @Override
            public void getShopList(boolean isSuccess, ArrayList<Shop> shopList) {
                if (!isSuccess) {
                    AlertDialogFragment alertAccountExistsDialog = AlertDialogFragment.showOneBtnDialog(activity.getString(R.string.alert_no_network), activity.getString(R.string.ok), null);
                    alertAccountExistsDialog.show(activity.getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                } else {
                    ArrayList<Shop> list = SelectShopFragment.getMultiShopItemByShopId(mallId, shopList);

                    if (list.size() <= 1) {
                        goOnlyOneShopActivity(shopId, shopName, activity);
                    } else {
                        SelectShopFragment.showDialog(list, activity);
                    }
                }
            }
        });
    }

    /**
     * Opens ShopActivity with the given id and name and does no lookup. Both shop flows end here
     * when at most one shop remains.
     */
    public static void goOnlyOneShopActivity(int shopId, String shopName, Activity activity) {
        Intent mIntent = new Intent(activity, ShopActivity.class);
        mIntent.putExtra(ShopActivity.SHOP_ID, shopId);
        mIntent.putExtra(ShopActivity.SHOP_NAME, shopName);
        activity.startActivity(mIntent);
    }

    /**
     * The extra keys here are string literals, so they must match the names WebActivity reads. The
     * external-load flag is passed through unchanged. A null or empty link does nothing.
     */
    public static void goWebActivity(String webLink, Activity activity, boolean isLoadUrlExternal) {
        if (!TextUtils.isEmpty(webLink)) {
            Intent mIntent = new Intent(activity, WebActivity.class);
            mIntent.putExtra("WEB_LINK_PATH", webLink);
            mIntent.putExtra("LOAD_URL_EXTERNAL", isLoadUrlExternal);
            activity.startActivity(mIntent);
        }
    }

    /**
     * Shares the URL as plain text. It lists the activities that accept ACTION_SEND and pins the
     * intent to the first one whose lowercased package name starts with the Facebook app's
     * package. If no such app is found, it replaces the intent with an ACTION_VIEW of the web
     * sharer page, with the URL appended to its query.
     */
    public static void shareFacebook(Activity activity, String imageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, imageUrl);
        boolean facebookAppFound = false;
        List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                intent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        if (!facebookAppFound) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + imageUrl;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));

        }
        activity.startActivity(intent);
    }

    public static void goYoutubeVideo(Activity activity, String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
            activity.startActivity(intent);
        }
    }

    /**
     * Both ids are passed as strings under EventDetailActivity's own keys.
     */
    public static void goPromotionDetail(Activity activity,String eventId,String eventFileName){
        Intent intent = new Intent(activity,EventDetailActivity.class);
        intent.putExtra(EventDetailActivity.EVENT_ID,eventId);
        intent.putExtra(EventDetailActivity.EVENT_FILE_NAME,eventFileName);
        activity.startActivity(intent);
    }


}
