// Stand-in for the host messenger's bottom sheet: its action row.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class BottomSheet {

    /** A row with a text and an optional icon to its left; type 2 is a centred action. */
    public static class BottomSheetCell extends FrameLayout {

        private final TextView textView;

        public BottomSheetCell(Context context, int type) {
            super(context);
            textView = new TextView(context);
            textView.setTextSize(16);
            textView.setGravity(type == 2 ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
            textView.setTextColor(type == 2 ? 0xff1e88e5 : Theme.getColor("dialogTextBlack"));
            textView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
            textView.setBackgroundDrawable(Theme.getSelectorDrawable(false));
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public void setTextAndIcon(CharSequence text, int icon) {
            textView.setText(text);
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
