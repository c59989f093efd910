/*
 * Makes a floor plan bitmap off the main thread. doInBackground reuses or downloads the SVG file,
 * parses it with AndroidSVG, draws the resulting Picture onto an ARGB_8888 bitmap, and returns the
 * bitmap or null. setmContext and setLocalFilename must be called before execute, because
 * doInBackground reads both at once. Download percentages travel through publishProgress to
 * onProgressUpdate. On failure the background thread writes errorMessage, and onPostExecute reads
 * it when choosing between onFinishDownload and onError.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;

import com.caverock.androidsvg.SVG;

import hk.com.cyroren.link.utils.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a car park's SVG floor plan into getFilesDir()/localFilename (the file that
 * BeaconUtils.isMapFileReady looks for) and renders it to a Bitmap. A file already there is not
 * fetched again. The listener is called on the main thread.
 */
public class DownloadSVGFloorPlanTask extends AsyncTask<String, String, Bitmap> {

    private Context mContext;
    private String localFilename;
    private DownloadSVGFloorPlanListener listener;
    private String errorMessage;

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setLocalFilename(String localFilename) {
        this.localFilename = localFilename;
    }

    public void setListener(DownloadSVGFloorPlanListener listener) {
        this.listener = listener;
    }

    /**
     * urls[0] is the SVG's URL.
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        // Any exception from here on, whether from a failed download or an SVG parse error, lands
        // in the catch below.
        File file = new File(mContext.getFilesDir(), localFilename);
        try {
            // An existing file skips the network entirely, so the plan on disk is used until that
            // file is removed.
            if (!file.exists()) {
                download(urls[0], file);
            }
            InputStream in = new FileInputStream(file);
            try {
                Picture picture = SVG.getFromInputStream(in).renderToPicture();
                // The bitmap takes the picture's own size at four bytes per pixel, so a 2000 ×
                // 1500 plan needs 12,000,000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawPicture(picture);
                return bitmap;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DebugLogger.e("DownloadSVGFloorPlanTask", "floor plan failed: " + e);
            // A file that cannot be read is removed, so that the next try fetches it again.
            file.delete();
            errorMessage = e.toString();
            return null;
        }
    }

    /**
     * Writes to a temporary file first, so a broken download never looks like a ready map.
     */
    private void download(String url, File file) throws IOException {
        File tmpFile = new File(file.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // getContentLength returns -1 when the server sends no length, and then no progress is
            // published.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmpFile);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // The percentage is rounded down from the bytes read so far: with total
                        // 20000 and done 8192, 819200 / 20000 gives "40%". done is a long, so done
                        // * 100 cannot overflow on large files.
                        publishProgress(done * 100 / total + "%");
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
        // The rename runs only after the whole body was read and both streams were closed. If it
        // fails, the IOException reaches the catch in doInBackground.
        if (!tmpFile.renameTo(file)) {
            throw new IOException("cannot save " + file);
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (listener != null) {
            listener.onUpdateProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With no listener the result is dropped without notice.
        if (listener != null) {
            if (bitmap != null) {
                listener.onFinishDownload(bitmap);
            } else {
                listener.onError(errorMessage);
            }
        }
    }
}
