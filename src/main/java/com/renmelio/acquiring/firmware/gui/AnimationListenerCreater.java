/*
 * Runs a one-second fade-out on an ImageView and sets the view's visibility once it ends.
 * setAnimation must be called first to build the animation; until then getFadeOutAnimation returns
 * null. setVisibleAnim sets the flag that the end listener reads, so the last value set before the
 * fade finishes decides the outcome.
 */
package com.renmelio.acquiring.firmware.gui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimationListenerCreater {

    private static final long FADE_OUT_DURATION = 1000L;

    private ImageView imageView;
    private Animation fadeOutAnimation;
    private boolean visibleAnim = false;

    /**
     * The context is accepted but not stored.
     */
    public AnimationListenerCreater(Context context, ImageView imageView) {
        this.imageView = imageView;
    }

    public void setAnimation() {
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(FADE_OUT_DURATION);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the view stays visible if the flag is on; otherwise it becomes
                // INVISIBLE, which hides it but keeps its layout space, unlike GONE.
                if (visibleAnim) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setVisibleAnim(boolean visibleAnim) {
        this.visibleAnim = visibleAnim;
        if (visibleAnim) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Turning the flag off cancels any running fade on the view.
            imageView.clearAnimation();
        }
    }

    public Animation getFadeOutAnimation() {
        return fadeOutAnimation;
    }
}
