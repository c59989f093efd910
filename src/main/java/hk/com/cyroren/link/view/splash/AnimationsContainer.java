/*
 * Plays a fixed sequence of splash drawables in an ImageView as a frame-by-frame loop driven by a
 * Handler. A lazily created shared container holds the frame ids and the rate, and hands out a new
 * player per ImageView. The player advances one frame per tick, decoding each frame into one
 * reused bitmap where the platform allows. It reports each completed pass and the final stop
 * through OnAnimationStoppedListener, and runs until stop is called or the view has been garbage
 * collected.
 */
package hk.com.cyroren.link.view.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import com.cyroren.R;

import java.lang.ref.SoftReference;

public class AnimationsContainer {
    /**
     * Read when createSplashAnim runs, so a change affects only players made afterwards; 80 gives
     * a tick of 1000 / 80 = 12 ms after integer division.
     */
    public int FPS = 80;  // animation FPS

    private static AnimationsContainer mInstance;

    /**
     * get instance of the animation creator.
     *
     * @return AnimationsContainer instance.
     */
    public static AnimationsContainer getInstance() {
        // Built on first use; the same object is returned after that.
        if (mInstance == null)
            mInstance = new AnimationsContainer();
        return mInstance;
    }


    private AnimationsContainer() {
    }

    /**
     * @param img The view used to show the animation
     * @return FramesSequenceAnimation object
     */
    public FramesSequenceAnimation createSplashAnim(ImageView img) {
        // Each call makes a new player, and all of them share this one frame array.
        return new FramesSequenceAnimation(img, mSplashAnimFrames, FPS);
    }

    /**
     * Splash Animation frame ids
     */
    private int[] mSplashAnimFrames = {R.drawable.splash_00000,
            R.drawable.splash_00001, R.drawable.splash_00002,
            R.drawable.splash_00003, R.drawable.splash_00004,
            R.drawable.splash_00005, R.drawable.splash_00006,
            R.drawable.splash_00007, R.drawable.splash_00008,
            R.drawable.splash_00009, R.drawable.splash_00010,
            R.drawable.splash_00011, R.drawable.splash_00012,
            R.drawable.splash_00013, R.drawable.splash_00014,
            R.drawable.splash_00015, R.drawable.splash_00016,
            R.drawable.splash_00017, R.drawable.splash_00018,
            R.drawable.splash_00019, R.drawable.splash_00020,
            R.drawable.splash_00021, R.drawable.splash_00022,
            R.drawable.splash_00023, R.drawable.splash_00024,
            R.drawable.splash_00025, R.drawable.splash_00026,
            R.drawable.splash_00027, R.drawable.splash_00028,
            R.drawable.splash_00029, R.drawable.splash_00030,
            R.drawable.splash_00031, R.drawable.splash_00032,
            R.drawable.splash_00033, R.drawable.splash_00034,
            R.drawable.splash_00035, R.drawable.splash_00036,
            R.drawable.splash_00037, R.drawable.splash_00038,
            R.drawable.splash_00039, R.drawable.splash_00040,
            R.drawable.splash_00041, R.drawable.splash_00042,
            R.drawable.splash_00043, R.drawable.splash_00044,
            R.drawable.splash_00045, R.drawable.splash_00046,
            R.drawable.splash_00047, R.drawable.splash_00048,
            R.drawable.splash_00049, R.drawable.splash_00050,
            R.drawable.splash_00051, R.drawable.splash_00052,
            R.drawable.splash_00053, R.drawable.splash_00054,
            R.drawable.splash_00055, R.drawable.splash_00056,
            R.drawable.splash_00057, R.drawable.splash_00058,
            R.drawable.splash_00059, R.drawable.splash_00060,
            R.drawable.splash_00061, R.drawable.splash_00062,
            R.drawable.splash_00063, R.drawable.splash_00064,
            R.drawable.splash_00065, R.drawable.splash_00066,
            R.drawable.splash_00067, R.drawable.splash_00068,
            R.drawable.splash_00069, R.drawable.splash_00070,
            R.drawable.splash_00071, R.drawable.splash_00072,
            R.drawable.splash_00073, R.drawable.splash_00074,
            R.drawable.splash_00075};

    /**
     * Frame-by-frame animation shown in an ImageView
     */
    public class FramesSequenceAnimation {
        private int[] mFrames; // animation frames
        private int mIndex; // current frame
        /**
         * mShouldRun is the request set by start and stop; mIsRunning tells whether a tick chain
         * is already posted, so start does not post a second one.
         */
        private boolean mShouldRun; // if the animation should be running
        private boolean mIsRunning; // if the animation is running
        /**
         * Held softly so the player does not keep the view alive; a cleared reference ends the
         * loop.
         */
        private SoftReference<ImageView> mSoftReferenceImageView; // soft reference to the image view
        private Handler mHandler;
        private int mDelayMillis;
        private OnAnimationStoppedListener mOnAnimationStoppedListener;

        /**
         * Target memory each decode writes into; stays null before HONEYCOMB and is dropped for
         * good after a failed decode.
         */
        private Bitmap mBitmap = null;
        private BitmapFactory.Options mBitmapOptions;

        /**
         * get animation listener.
         *
         * @return animation listener.
         */
        public OnAnimationStoppedListener getmOnAnimationStoppedListener() {
            return mOnAnimationStoppedListener;
        }

        /**
         * @param mOnAnimationStoppedListener animation listener.
         */
        public void setmOnAnimationStoppedListener(OnAnimationStoppedListener mOnAnimationStoppedListener) {
            this.mOnAnimationStoppedListener = mOnAnimationStoppedListener;
        }

        /**
         * @param imageView mImageView The ImageView object used to show the animation
         * @param frames    mFrames Animation frame ids
         * @param fps       frames per second
         */
        public FramesSequenceAnimation(ImageView imageView, int[] frames, int fps) {
            // Bound to the constructing thread's Looper, so frame ticks and both listener
            // callbacks run on that thread.
            mHandler = new Handler();
            mFrames = frames;
            // Starting at -1 makes the first getNext return frame 0.
            mIndex = -1;
            mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
            mShouldRun = false;
            mIsRunning = false;
            // An fps of 0 throws ArithmeticException here, and an fps above 1000 gives a delay of
            // 0.
            mDelayMillis = 1000 / fps;

            // Shows the first frame at once, which also provides the drawable whose size the reuse
            // bitmap copies.
            imageView.setImageResource(mFrames[0]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Requires the first frame to load as a BitmapDrawable; the copy gets the same
                // width, height and config so later frames of that size can decode into it.
                Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                int width = bmp.getWidth();

                int height = bmp.getHeight();
                Bitmap.Config config = bmp.getConfig();
                mBitmap = Bitmap.createBitmap(width, height, config);
                mBitmapOptions = new BitmapFactory.Options();
                // inBitmap with inMutable lets each decodeResource reuse mBitmap's memory instead
                // of allocating a bitmap per frame; inSampleSize 1 keeps full resolution.
                mBitmapOptions.inBitmap = mBitmap;
                mBitmapOptions.inMutable = true;
                mBitmapOptions.inSampleSize = 1;
            }
        }

        /**
         * @return next frame id
         */
        private int getNext() {
            mIndex++;
            // Example with the 76 splash frames: after index 75 the next call wraps to 0 and fires
            // oneTimeStop before frame 0 is shown again, once per completed pass.
            if (mIndex >= mFrames.length) {
                mIndex = 0;
                if (mOnAnimationStoppedListener != null) {
                    mOnAnimationStoppedListener.oneTimeStop();
                }
            }
            return mFrames[mIndex];
        }

        /**
         * start playing the animation.
         */
        public synchronized void start() {
            mShouldRun = true;
            // A second start while a chain is live only sets mShouldRun again, which also cancels
            // a stop the chain has not yet seen.
            if (mIsRunning)
                return;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = mSoftReferenceImageView.get();
                    // Checked at the top of every tick, so stop takes effect up to one delay
                    // later; AnimationStopped fires here and the chain is not posted again.
                    if (!mShouldRun || imageView == null) {
                        mIsRunning = false;
                        if (mOnAnimationStoppedListener != null) {
                            mOnAnimationStoppedListener.AnimationStopped();
                        }
                        return;
                    }

                    mIsRunning = true;
                    // Posted again before the frame work so the interval counts from the start of
                    // each tick.
                    mHandler.postDelayed(this, mDelayMillis);

                    // While the view is hidden, ticks keep coming but the frame index does not
                    // move, so the animation resumes where it paused.
                    if (imageView.isShown()) {
                        int imageRes = getNext();
                        if (mBitmap != null) { // so Build.VERSION.SDK_INT >= 11
                            Bitmap bitmap = null;
                            try {
                                bitmap = BitmapFactory.decodeResource(imageView.getResources(), imageRes, mBitmapOptions);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                // After a failed or null decode this frame is shown from the
                                // resource, and the reuse bitmap is recycled and cleared so all
                                // later ticks take the plain setImageResource path.
                                imageView.setImageResource(imageRes);
                                mBitmap.recycle();
                                mBitmap = null;
                            }
                        } else {
                            imageView.setImageResource(imageRes);
                        }
                    }
                }
            };

            // Set before posting so another start on this thread before the first tick returns
            // early instead of posting again.
            mIsRunning = true;
            mHandler.post(runnable);
        }

        /**
         * stop playing the animation immediately.
         * <p/>
         * call {@link #start()} to start playing again.
         */
        public synchronized void stop() {
            // Only clears the request; AnimationStopped comes from the next tick.
            mShouldRun = false;
        }
    }


}
