/*
 * Callback receiving one flag that says whether a response succeeded.
 */
package hk.com.cyroren.link.custom;

public interface ResponseListener {
	public void responseDone(boolean isOk);
}
