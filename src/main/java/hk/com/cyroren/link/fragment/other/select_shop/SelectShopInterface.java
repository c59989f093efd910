/*
 * Callback for the shop request: success with a list, or failure with null.
 */
package hk.com.cyroren.link.fragment.other.select_shop;

import hk.com.cyroren.link.pojo.Shop;

import java.util.ArrayList;

public interface SelectShopInterface {
    void getShopList(boolean isNetworkSuccess, ArrayList<Shop> shopList);
}
