/*
 * Builds StateListDrawable and ColorStateList selectors that give the checked, pressed and
 * selected states one look and every other state a normal look. createSelector chooses between
 * Glide-loaded images, used when either name contains "http", and local drawable resources looked
 * up by name. createColorSelector and createColorStateList do the same with plain colors. In the
 * synchronous builders the empty state set is added last, because a selector uses the first entry
 * that matches and an empty set matches any state.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Builds state selectors where checked, pressed and selected share the selected look and the
 * normal look is the fallback.
 */
public class SelectorDrawables {

    public static ColorStateList createColorStateList(int normal, int pressed) {
        // Colors pair by index with states: three entries with the pressed color, then normal.
        // E.g. a view both selected and pressed matches index 0 and shows the pressed color; an
        // idle view falls through to index 3.
        int[] colors = new int[]{pressed, pressed, pressed, normal};
        int[][] states = new int[4][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_checked};
        // An empty state set matches any state, so it must stay last or it would hide the three
        // entries above.
        states[3] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * Images load asynchronously, so states are added in whatever order the loads finish. Each
     * load calls invalidateSelf so the drawable redraws. The normal image matches only when none
     * of checked, pressed or selected is set, so it cannot shadow states that arrive after it.
     */
    public static StateListDrawable createImageSelector(Context cxt, String normalName, String selectedName) {
        final StateListDrawable selector = new StateListDrawable();

        // Bounds are set here, before any image arrives, to a square whose side is
        // AppUtils.dpToPx(cxt, 30).
        selector.setBounds(0, 0, AppUtils.dpToPx(cxt, 30), AppUtils.dpToPx(cxt, 30));

        // The selected image is requested three times, once per state, and each request adds its
        // own entry when ready.
        Glide.with(cxt).load(selectedName).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                selector.addState(new int[]{android.R.attr.state_checked}, resource);
                selector.invalidateSelf();
            }
        });
        Glide.with(cxt).load(selectedName).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                selector.addState(new int[]{android.R.attr.state_pressed}, resource);
                selector.invalidateSelf();
            }
        });
        Glide.with(cxt).load(selectedName).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                selector.addState(new int[]{android.R.attr.state_selected}, resource);
                selector.invalidateSelf();
            }
        });
        Glide.with(cxt).load(normalName).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A minus sign on an attribute ID means that state must be off.
                selector.addState(new int[]{-android.R.attr.state_checked, -android.R.attr.state_pressed,
                        -android.R.attr.state_selected}, resource);
                selector.invalidateSelf();
            }
        });
        // Returned at once with no states, so it draws nothing until the loads complete.
        return selector;

    }


    public static StateListDrawable createSelector(Context cxt, String normalName, String selectedName) {
        StateListDrawable selector = null;
        // A URL in either name sends both names through Glide, so a local name paired with a URL
        // is passed to Glide unchanged.
        if (normalName.contains("http") || selectedName.contains("http")) {
            selector = createImageSelector(cxt, normalName, selectedName);
        } else {
            selector = new StateListDrawable();

            // Names are mapped to resource IDs by ResourceUtils.getResourceId before the drawables
            // are fetched.
            Drawable normalDrw = ContextCompat.getDrawable(cxt, ResourceUtils.getResourceId(cxt, normalName));
            Drawable selectedDrw = ContextCompat.getDrawable(cxt, ResourceUtils.getResourceId(cxt, selectedName));

            // If either drawable is missing, the whole selector is dropped and null is returned,
            // so callers must handle null.
            if (normalDrw == null || selectedDrw == null) {
                return null;
            }

            // One selected drawable instance backs all three active states.
            selector.addState(new int[]{android.R.attr.state_checked}, selectedDrw);
            selector.addState(new int[]{android.R.attr.state_pressed}, selectedDrw);
            selector.addState(new int[]{android.R.attr.state_selected}, selectedDrw);
            selector.addState(new int[]{}, normalDrw);
        }

        return selector;

    }


    /**
     * Same state order as createSelector but built from two solid colors with no lookup, so it
     * never returns null.
     */
    public static StateListDrawable createColorSelector(int cNormal, int cSelected) {
        StateListDrawable selector = new StateListDrawable();

        ColorDrawable normalDrw = new ColorDrawable();
        normalDrw.setColor(cNormal);

        ColorDrawable selectedDrw = new ColorDrawable();
        selectedDrw.setColor(cSelected);

        selector.addState(new int[]{android.R.attr.state_checked}, selectedDrw);
        selector.addState(new int[]{android.R.attr.state_pressed}, selectedDrw);
        selector.addState(new int[]{android.R.attr.state_selected}, selectedDrw);
        // Added last as the catch-all for views with none of the three states set.
        selector.addState(new int[]{}, normalDrw);

        return selector;
    }
}
