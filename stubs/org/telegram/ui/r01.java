// Stand-in for the host messenger's message dialog: a message with an OK button.
package org.telegram.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class r01 extends AlertDialog {

    public r01(Context context, String message, String okText, String title, int type) {
        super(context);
        setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        setButton(BUTTON_POSITIVE, okText, (dialog, which) -> dismiss());
    }
}
