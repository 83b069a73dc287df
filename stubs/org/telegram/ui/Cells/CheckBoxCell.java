// Stand-in for the host messenger's check box row: checkbox, text, value and a bottom divider.
package org.telegram.ui.Cells;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * A horizontal row holds a platform CheckBox, a text and a grey value, and can draw a one-pixel
 * divider along its bottom edge.
 */
public class CheckBoxCell extends LinearLayout {

    private final CheckBox checkBox;
    private final TextView textView;
    private final TextView valueTextView;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    /**
     * type is ignored here; padding is the left and right inset, in dp.
     */
    public CheckBoxCell(Context context, int type, int padding) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AndroidUtilities.dp(padding), 0, AndroidUtilities.dp(padding), 0);
        setWillNotDraw(false);
        dividerPaint.setColor(0xffdddddd);
        // The row takes the clicks and sets the state itself.
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(16);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueTextView = new TextView(context);
        valueTextView.setTextSize(16);
        valueTextView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayIcon"));
        addView(valueTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text, String value, boolean checked, boolean divider) {
        textView.setText(text);
        valueTextView.setText(value);
        checkBox.setChecked(checked);
        checkBox.jumpDrawablesToCurrentState();
        setNeedDivider(divider);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** Colour keys for the checked box, the unchecked box and the check mark (the platform box draws its own). */
    public void setCheckBoxColor(String background, String background1, String check) {
        int[][] states = {{android.R.attr.state_checked}, {}};
        checkBox.setButtonTintList(new ColorStateList(states, new int[]{Theme.getColor(background), Theme.getColor(background1)}));
    }

    public void setNeedDivider(boolean divider) {
        needDivider = divider;
        invalidate();
    }

    /**
     * animated is ignored in this stub, so the box always switches at once.
     */
    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked);
    }

    public View getCheckBoxView() {
        return checkBox;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawLine(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight() - 1, dividerPaint);
        }
    }
}
