/*
 * Callback reporting which drop-down entry was clicked, by its index.
 */
package hk.com.cyroren.link.custom;

public interface DropDownOnClickListener {
	public void onDropDownClick(int index);
}
