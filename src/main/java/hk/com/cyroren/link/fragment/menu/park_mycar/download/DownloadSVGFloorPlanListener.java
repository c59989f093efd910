/*
 * Callback contract for a floor plan download: progress text updates, the finished Bitmap, or an
 * error message.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar.download;

import android.graphics.Bitmap;

/**
 * @OVERVIEW DownloadSVGFloorPlanListener
 * 
 **/
public interface DownloadSVGFloorPlanListener {
	public void onUpdateProgress(String progress);
	public void onFinishDownload(Bitmap bitmap);
	public void onError(String message);
}
