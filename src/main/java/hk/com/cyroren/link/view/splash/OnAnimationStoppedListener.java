/*
 * Receives the frame player's stop and each completed pass of frames.
 */
package hk.com.cyroren.link.view.splash;

public interface OnAnimationStoppedListener {
    public void AnimationStopped();
    public void oneTimeStop();
}
