package com.Cyritix.Area.nzx.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager passes position relative to the centre: 0 is current, -1 is one page left, 1 is one
 * page right.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Off-screen pages only get alpha 0; their translation and scale keep whatever was last
        // set.
        if (position < -1) { // [-Infinity,-1)
        // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
        // Use the default slide transition when moving to the left page
            page.setAlpha(1);
            // Reset, because the same view moves into this range after the (0,1] branch changed
            // it.
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);

        } else if (position <= 1) { // (0,1]
        // Fade the page out.
            page.setAlpha(1 - position);

        // Counteract the default slide transition
            page.setTranslationX((pageWidth * -position));

        // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            // Position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875; at 1 the scale reaches MIN_SCALE.
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
        // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }
}
