// Stand-in for the host messenger's storage chart: a ring of the categories' sizes.
package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * Draws a ring with a fixed size of 160 dp, whatever its layout allows, split into arcs by each
 * measured category's share of the total, going clockwise from the top; an all-zero total shows
 * one grey ring.
 */
public class n11 extends View {

    /** One category: colour key a, selected c, size e. */
    public static class b {
        private final n11 parent;
        public String a;
        public boolean c = true;
        public long e;

        public b(n11 parent) {
            this.parent = parent;
        }

        public void a(boolean selected) {
            c = selected;
            parent.invalidate();
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private b[] data;

    public n11(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(16));
    }

    /** Entries may be null for categories that were not measured. */
    public void setData(b[] data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = AndroidUtilities.dp(160);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        long total = 0;
        for (b entry : data) {
            total += entry != null ? entry.e : 0;
        }
        float inset = AndroidUtilities.dp(10);
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (total <= 0) {
            paint.setColor(Theme.getColor("windowBackgroundWhiteGrayIcon"));
            canvas.drawArc(rect, 0, 360, false, paint);
            return;
        }
        // Unselected categories are drawn faded.
        float start = -90;
        for (b entry : data) {
            if (entry != null && entry.e > 0) {
                float sweep = 360f * entry.e / total;
                paint.setColor(Theme.getColor(entry.a));
                paint.setAlpha(entry.c ? 255 : 70);
                canvas.drawArc(rect, start, sweep, false, paint);
                start += sweep;
            }
        }
    }
}
