/*
 * Callbacks the coupon pop-up raises on close or a matching scan.
 */
package hk.com.cyroren.link.fragment.dialog.shop_coupon_image;

public interface ShopCouponPopUpDialogListener {
    void closeBtnOnClick();
    void couponOnRedeemed();
}
