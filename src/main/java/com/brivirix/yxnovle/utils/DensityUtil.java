package com.brivirix.yxnovle.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.brivirix.yxnovle.NovelApplication;

public class DensityUtil {
    /**
     * Current width in pixels, which changes with orientation.
     */
    public static int getScreenWidth(Context mContext) {
        Resources resources = mContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        return width;
    }

    public static int transDp2Px(int dpValue) {
        float scale = NovelApplication.getAppContext().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative input, e.g. 6 dp at density 2.75 is 16.5
        // and becomes 17.
        int i = (int) (dpValue * scale + 0.5f);
        return i;
    }
}
