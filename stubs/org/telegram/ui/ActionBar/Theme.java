// Stand-in for the host messenger's theme: the colours the cleaner asks for and a row selector.
package org.telegram.ui.ActionBar;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

/**
 * Colours come from a fixed table, so any other key gives opaque black, and the row selector is
 * plain colour layers with no ripple.
 */
public class Theme {

    private static final HashMap<String, Integer> colors = new HashMap<>();

    static {
        colors.put("dialogTextBlack", 0xff222222);
        colors.put("windowBackgroundWhiteGrayIcon", 0xff8a8a8a);
        colors.put("checkboxCheck", 0xffffffff);
        colors.put("statisticChartLine_blue", 0xff327fe5);
        colors.put("statisticChartLine_golden", 0xffdcb136);
        colors.put("statisticChartLine_green", 0xff61c752);
        colors.put("statisticChartLine_indigo", 0xff5e61d6);
        colors.put("statisticChartLine_red", 0xffe05356);
        colors.put("statisticChartLine_lightgreen", 0xff9ed448);
        colors.put("statisticChartLine_lightblue", 0xff58a8ed);
    }

    public static int getColor(String key) {
        Integer color = colors.get(key);
        return color != null ? color : 0xff000000;
    }

    /** Grey while pressed; otherwise white, or clear when whiteBackground is false. */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffd8d8d8));
        drawable.addState(new int[0], new ColorDrawable(whiteBackground ? 0xffffffff : 0));
        return drawable;
    }
}
