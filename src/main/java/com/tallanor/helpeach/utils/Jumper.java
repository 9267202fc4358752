package com.tallanor.helpeach.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.tallanor.helpeach.fragment.LocalFragment;

/**
 * The bounce of the map's centre pin after the map stops moving: the pin jumps up by height
 * pixels and falls back within duration milliseconds, then the fragment looks up the address
 * under it (viewUpdate).
 */
public class Jumper {

    private final int duration;
    private final int height;
    private final LocalFragment fragment;

    public Jumper(int duration, int height, LocalFragment fragment) {
        this.duration = duration;
        this.height = height;
        this.fragment = fragment;
    }

    public void attachToView(View view) {
        // The keyframes are 0, -height, 0. A negative translationY moves the view up, and ending
        // at 0 leaves the pin where it started.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, -height, 0);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment may have been detached while the animation ran. In that case
                // viewUpdate is not called.
                if (fragment.getActivity() != null) {
                    fragment.viewUpdate();
                }
            }
        });
        animator.start();
    }
}
