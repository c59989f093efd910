/*
 * Callback with the clicked item's index; setDataToTab passes the tab index.
 */
package hk.com.cyroren.link.custom;

public interface CustomOnItemClickListener {
	public void onItemClick(int index);
}
