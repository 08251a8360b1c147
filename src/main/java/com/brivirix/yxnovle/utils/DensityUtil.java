/*
 * Converts between screen units: the width comes from the given context, while the dp-to-pixel
 * conversion always uses the application context's density.
 */
package com.brivirix.yxnovle.utils;

import android.content.Context;

import com.brivirix.yxnovle.NovelApplication;

public class DensityUtil {
    /**
     * Current width in pixels, which changes with orientation.
     */
    public static int getScreenWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Needs NovelApplication.getAppContext to give a live context, since the density is read on
     * every call and never cached.
     */
    public static int transDp2Px(int dpValue) {
        float scale = NovelApplication.getAppContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative input, e.g. 6 dp at density 2.75 is 16.5
        // and becomes 17.
        return (int) (dpValue * scale + 0.5f);
    }
}
