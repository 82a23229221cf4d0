/*
 * Reads the screen's width and height in pixels from the application's display metrics and returns
 * them as a Point, with x as the width and y as the height.
 */
package com.daldeto.doctoreleks.utils;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.daldeto.doctoreleks.AppApplication;

public class DisplayUtils {

    public static Point getScreenSize() {
        DisplayMetrics metrics = AppApplication.getAppResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
