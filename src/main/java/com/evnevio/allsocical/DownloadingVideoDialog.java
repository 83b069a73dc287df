/*
 * Shows a cancelable dialog with a light-themed native ads layout, a running spinner, the given
 * video name and a close text that dismisses it.
 */
package com.evnevio.allsocical;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.telegram.messenger.R;

import app.analytics.AnalyticsLogger;
import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout;
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

public class DownloadingVideoDialog extends Dialog {
    ProgressBar loadingProgress;
    NativeAdsLayout adsLayout;


    /**
     * Everything is set up in the constructor, so the dialog only needs show() afterwards.
     */
    public DownloadingVideoDialog(Context context, String videoName, String hdLink, String audioLink) {
        super(context);
        setContentView(R.layout.downloading_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Besides the close text, the back key can also close the dialog.
        setCancelable(true);

        AnalyticsLogger.logEvent("DownloadingVideoDialog");


        adsLayout = findViewById(R.id.myNativeAdsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdsThemeBuilder themeBuilder = new AdsThemeBuilder();
        themeBuilder.withTheme(ThemeMode.Light);
        adsLayout.setTheme(themeBuilder);

        loadingProgress = findViewById(R.id.progressBarLoading);
        // This class never hides the spinner; it keeps running until the dialog is dismissed.
        loadingProgress.setVisibility(View.VISIBLE);

        TextView closeText = findViewById(R.id.textClose);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView videoNameText = findViewById(R.id.textVideoName);
        videoNameText.setText(videoName);
    }


}
