/*
 * Plain holder for one sliding menu entry: a name resource id, a name string and an icon resource
 * id. They are set and read through accessors, with no parsing or checks.
 */
package hk.com.cyroren.link.pojo;

public class SlidingMenuItem {
    private int itemNameResId;
    private String itemName;
    private int itemIconResId;

    public int getItemNameResId() {
        return itemNameResId;
    }

    public void setItemNameResId(int itemNameResId) {
        this.itemNameResId = itemNameResId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemIconResId() {
        return itemIconResId;
    }

    public void setItemIconResId(int itemIconResId) {
        this.itemIconResId = itemIconResId;
    }
}
