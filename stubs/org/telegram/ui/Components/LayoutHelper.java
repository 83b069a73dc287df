// Stand-in for the host messenger's layout helper: LinearLayout params in dp.
package org.telegram.ui.Components;

import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

public class LayoutHelper {

    /** -1 and -2 stay MATCH_PARENT and WRAP_CONTENT; other sizes are dp. */
    private static int size(int value) {
        return value < 0 ? value : AndroidUtilities.dp(value);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = createLinear(width, height);
        params.gravity = gravity;
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }
}
