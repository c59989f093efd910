/*
 * Callback that a coupon list uses to report which row position was tapped.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

public interface ShopCouponListListener {
    void onItemClick(int currentPosition);
}
