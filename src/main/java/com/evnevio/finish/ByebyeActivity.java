/*
 * Shows a full-screen farewell screen built on the splash layout, sets its text to the first entry
 * of messages, and finishes itself after a two-second delay. Back presses do nothing, so the
 * screen stays until the timer closes it.
 */
package com.evnevio.finish;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.screen.AdActivity2;

public class ByebyeActivity extends AdActivity2
{

    TextView messageView;
    String messages[] = {"See you again.", "See you soon.", "Bye Bye"};
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ImageView imageLoading = findViewById(R.id.loading);
        messageView = findViewById(R.id.text);
        messageView.setText(messages[0]);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // UI thread, so finish() runs there 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Left empty so the back key cannot dismiss the screen before the delayed finish.
     */
    @Override
    public void onBackPressed() {

    }
}
