/*
 * Maps a numeric code to a pair of enter and exit animations and applies them with
 * overridePendingTransition, which only takes effect when it is called right after startActivity
 * or finish on the given activity.
 */
package com.telvolio.webapp.transition;

import android.app.Activity;

import com.telvolio.kbppwfw.R;

public class TransitionAnimator {

    public void applyTransition(int type, Activity activity) {
        // Codes 1 to 5 select slide from left, slide from right, slide from top, push from bottom
        // and fade; any other code keeps the system's default transition.
        switch (type) {
            case 1:
                applySlideInLeft(activity);
                break;
            case 2:
                applySlideInRight(activity);
                break;
            case 3:
                applySlideInTop(activity);
                break;
            case 4:
                applyPushInBottom(activity);
                break;
            case 5:
                applyFade(activity);
                break;
            default:
                return;
        }
    }

    public void applyFade(Activity activity) {
        // The enter animation comes first and the exit animation second, matching
        // overridePendingTransition's argument order.
        activity.overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    public void applySlideInRight(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_right,
                R.anim.push_out_left);
    }

    public void applySlideInLeft(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_left,
                R.anim.push_out_right);
    }

    public void applySlideInTop(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_top,
                R.anim.push_out_bottom);
    }

    public void applyPushInBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.push_in_bottom,
                R.anim.push_out_top);
    }
}
