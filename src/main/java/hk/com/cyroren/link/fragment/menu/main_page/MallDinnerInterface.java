/*
 * Callbacks for taps in the mall dining list: the mall header, one dining shop, or the footer's
 * more button.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import hk.com.cyroren.link.pojo.ShopCentreShop;

public interface MallDinnerInterface {
    public void mallOnClick(int mallID, String mallName);
    public void dineShopOnClick(ShopCentreShop shopCentreShop);

    public void moreOnClick();
}
