// Stand-in for the host messenger's progress dialog: a spinner shown after a delay.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import org.telegram.messenger.AndroidUtilities;

public class v1 extends Dialog {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = this::show;

    public v1(Context context, int type) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        int padding = AndroidUtilities.dp(24);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
    }

    /** Whether back and outside touches may cancel the dialog. */
    public void z0(boolean canCancel) {
        setCancelable(canCancel);
        setCanceledOnTouchOutside(canCancel);
    }

    /** Shows the dialog after delay ms unless it is dismissed first. */
    public void N0(long delay) {
        handler.postDelayed(showRunnable, delay);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showRunnable);
        super.dismiss();
    }
}
