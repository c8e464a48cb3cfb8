/*
 * Runs short fade-in animations on views and keeps each started animator in one static set so all
 * of them can be cancelled at once. fadeIn registers the animator before starting it, its end
 * listener removes it again, and cancelAll walks a copy of the set before clearing it.
 */
package com.evvemex.sdk.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class AnimationHelper {

    /**
     * Static, so it is shared by every caller and keeps entries until they are removed or cleared.
     */
    private static Set<Animator> activeAnimators = new HashSet<>();

    public static synchronized void cancelAll() {
        //cancel ends the animation, whose listener removes it from the set
        for (Animator animator : new HashSet<>(activeAnimators)) {
            // Animators that are no longer running are not cancelled, only dropped by the clear
            // below.
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
        activeAnimators.clear();
    }

    public static void fadeIn(View view) {

        // The view always starts fully transparent, whatever its current alpha, and reaches 1
        // after 200 ms.
        final ObjectAnimator fiAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        fiAnimator.setDuration(200);
        fiAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set at the start, so a hidden view appears at alpha 0 and then
                // fades in.
                View target = (View) ((ObjectAnimator) animation).getTarget();
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                View target = (View) ((ObjectAnimator) animation).getTarget();
                if (target != null) {
                    // Alpha is forced to 1 here, which also covers a cancelled fade because cancel
                    // triggers onAnimationEnd as well.
                    target.setAlpha(1);
                    activeAnimators.remove(animation);
                }
            }
        });
        activeAnimators.add(fiAnimator);
        fiAnimator.start();
    }
}
