/*
 * Callback for an item click, reporting the item's type and index.
 */
package hk.com.cyroren.link.custom;

public interface CategoryOnItemClickListener {
	public void onItemClick(int type, int index);
}
