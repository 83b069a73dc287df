/*
 * Shows a dialog of download choices for one video: watch, SD, HD and audio. The SD size is looked
 * up from sdVideoUrl with FileSizeTask as soon as the dialog is built. The HD and audio rows stay
 * hidden behind spinners until fetchLinks, through LinkFetchTask, returns their links on the UI
 * thread. Each button reports its choice to the listener as a code from 1 to 4 and dismisses;
 * before reporting 3 or 4, the chosen URL is stored in Prefs under HD_VIDEO_LINK or
 * AUDIO_VIDEO_LINK, and the listener reads it from there. setListener must be called before the
 * user taps, or the taps only dismiss the dialog.
 */
package com.evnevio.allsocical;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import app.analytics.AnalyticsLogger;
import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout;
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

public class DownloadVideoDialog extends Dialog{
    TextView firstExtraLabel, sdSizeLabel, hdSizeLabel, audioSizeLabel;
    ProgressBar hdProgress, audioProgress;
    RelativeLayout hdButton, sdButton, audioButton, watchButton;
    DownloadOptionListener listener;
    /**
     * Empty until onLinksFound fills them. The HD and audio click handlers ignore taps while their
     * link is still empty.
     */
    public String hdLink="", audioLink="";
    NativeAdsLayout adsLayout;


    public DownloadVideoDialog(Context context, Boolean showWatchOption, Boolean showHdSdOption, Boolean showAudioOption, int url1Availability, String sdVideoUrl, String videoID) {
        super(context);
        setContentView(R.layout.download_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);
        // Both keys are reset on every new dialog, so a link chosen in an earlier dialog cannot be
        // read as this dialog's choice.
        Prefs.putValue("HD_VIDEO_LINK", "");
        Prefs.putValue("AUDIO_VIDEO_LINK", "");
        AnalyticsLogger.logEvent("DownloadVideoDialog");
        adsLayout = findViewById(R.id.myNativeAdsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        AdsThemeBuilder themeBuilder = new AdsThemeBuilder();
        themeBuilder.withTheme(ThemeMode.Light);
        adsLayout.setTheme(themeBuilder);

        firstExtraLabel = findViewById(R.id.tvAddMin1);
        sdSizeLabel = findViewById(R.id.tvAddMin2);
        hdSizeLabel = findViewById(R.id.tvAddMin3);
        audioSizeLabel = findViewById(R.id.tvAddMin4);

        long waitTime = (long)Prefs.getValue("default_time", 5L);
        firstExtraLabel.setText("");
        sdSizeLabel.setText("");
        hdSizeLabel.setText("");
        audioSizeLabel.setText("");

        hdProgress = findViewById(R.id.progressBarHD);
        audioProgress = findViewById(R.id.progressBarAudio);

        //fetch the size of the SD file
        new FileSizeTask(new FileSizeTask.FileSizeListener() {
            @Override
            public void onSizeReady(final String size) {
                try {
                    String sizeText = "";
                    // size is null when the lookup failed, which leaves the label blank; otherwise
                    // a result such as 1.91MB is shown as " (1.91MB)".
                    if(size==null){
                        sizeText = "";
                    }
                    else{
                        sizeText = " ("+size+")";
                    }
                    sdSizeLabel.setText(sizeText);

                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sdVideoUrl);


        AdsThemeBuilder secondThemeBuilder = new AdsThemeBuilder();
        secondThemeBuilder.withTheme(ThemeMode.Light);
        adsLayout.setTheme(secondThemeBuilder);

        watchButton = findViewById(R.id.btn1);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap still closes the dialog but reports nothing. Code 1
                // means watch.
                if(listener!=null){
                    AnalyticsLogger.logEvent("DownloadVideoDialog_watch");
                    listener.onChoice(1);

                }
                dismiss();
            }
        });
        if(showWatchOption) {
            watchButton.setVisibility(View.VISIBLE);
        }
        else{
            watchButton.setVisibility(View.GONE);
        }
        sdButton = findViewById(R.id.btn2);
        sdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 2 means the SD file. Its URL is the sdVideoUrl passed to the constructor,
                // and this dialog does not write it to Prefs.
                if(listener!=null){
                    AnalyticsLogger.logEvent("DownloadVideoDialog_SD");
                    listener.onChoice(2);
                }
                dismiss();
            }
        });
        hdButton = findViewById(R.id.btn3);
        hdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until onLinksFound has set hdLink, and the dialog stays open
                // then.
                if(hdLink.length()>0) {
                    if(listener!=null){
                        AnalyticsLogger.logEvent("DownloadVideoDialog_HD");
                        if(!hdLink.isEmpty()){
                            // The HD URL goes into Prefs before onChoice(3), so the listener can
                            // read it back under HD_VIDEO_LINK.
                            Prefs.putValue("HD_VIDEO_LINK", hdLink);
                        }
                        else{
                            Prefs.putValue("HD_VIDEO_LINK", "");
                        }
                        listener.onChoice(3);
                        dismiss();
                    }
                    dismiss();
                }
            }
        });
        // HD and audio start hidden while their spinners run, because their links arrive
        // asynchronously from fetchLinks; onLinksFound shows each row once its link is set.
        hdButton.setVisibility(View.GONE);
        audioButton = findViewById(R.id.btn4);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(audioLink.length()>0) {
                    if(listener!=null){
                        // With no listener the key is cleared instead, so nothing stale is left
                        // behind when the dialog just closes.
                        Prefs.putValue("AUDIO_VIDEO_LINK", audioLink);

                    }else{
                        Prefs.putValue("AUDIO_VIDEO_LINK", "");
                    }
                    AnalyticsLogger.logEvent("DownloadVideoDialog_AUDIO");
                    // Code 4 means audio; its URL was stored under AUDIO_VIDEO_LINK just above.
                    if(listener!=null) listener.onChoice(4);
                    dismiss();
                }
            }
        });
        audioButton.setVisibility(View.GONE);

        // Both spinners run until fetchLinks reports; onNoLinks and onLinksFound each hide them
        // again.
        hdProgress.setVisibility(View.VISIBLE);
        audioProgress.setVisibility(View.VISIBLE);

        fetchLinks(videoID);


    }

    /**
     * Starts LinkFetchTask for the given id on the shared thread pool, so it can run alongside the
     * SD size lookup. The listener below turns its result into visible HD and audio rows, or into
     * disabled ones.
     */
    private void fetchLinks(String videoId){

        new LinkFetchTask(new LinkFetchTask.LinkFetchListener() {
            @Override
            public void onStart() {}

            @Override
            public void onNoLinks() {
                try {
                    disableHdOption();
                    disableAudioOption();
                }
                catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLinksFound(VideoInfo hdLink, VideoInfo audioLink) {
                // hdLink is never null here, since LinkFetchTask falls back to its first scraped
                // link. audioLink is null when no entry was labelled audio or mp3.
                try {
                    //set the HD link
                    DownloadVideoDialog.this.hdLink = hdLink.getDownloadUrl();
                    hdButton.setVisibility(View.VISIBLE);

                    // The size is fetched from the address when the size text contains "N/A" or is
                    // empty after dropping one leading digit. For example, "7" becomes "" and is
                    // fetched, while "12 MB" becomes "2 MB" and the original is shown.
                    if(hdLink.getSizeText().contains("N/A")||hdLink.getSizeText().replaceAll("^[0-9]", "").isEmpty()){
                        //no usable size given, fetch it from the link
                        new FileSizeTask(new FileSizeTask.FileSizeListener() {
                            @Override
                            public void onSizeReady(final String size) {
                                try {
                                    String sizeText = "";
                                    if(size==null){
                                        sizeText = "";
                                    }
                                    else{
                                        sizeText = " ("+size+")";
                                    }
                                    hdSizeLabel.setText(sizeText);

                                }
                                catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hdLink.getDownloadUrl());
                    }
                    else{
                        // The scraped size text is shown as it is, without the parentheses that
                        // fetched sizes get.
                        hdSizeLabel.setText(hdLink.getSizeText());
                    }

                    // The HD spinner is hidden now even if the size is still being fetched; the
                    // label fills in later when that task reports.
                    hdProgress.setVisibility(View.GONE);

                    // A missing audio entry greys out the still-hidden audio row and stops its
                    // spinner.
                    if(audioLink==null){
                        disableAudioOption();
                    }
                    else{
                        DownloadVideoDialog.this.audioLink=audioLink.getDownloadUrl();
                        audioButton.setVisibility(View.VISIBLE);
                        if(audioLink.getSizeText().contains("N/A")||audioLink.getSizeText().replaceAll("^[0-9]", "").isEmpty()){
                            //no usable size given, fetch it from the link
                            new FileSizeTask(new FileSizeTask.FileSizeListener() {
                                @Override
                                public void onSizeReady(final String size) {
                                    try {
                                        String sizeText = "";
                                        if(size==null){
                                            sizeText = "";
                                        }
                                        else{
                                            sizeText = " ("+size+")";
                                        }
                                        audioSizeLabel.setText(sizeText);

                                    }
                                    catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioLink.getDownloadUrl());
                        }
                        else{
                            audioSizeLabel.setText(audioLink.getSizeText());
                        }

                        audioProgress.setVisibility(View.GONE);
                    }
                }
                catch (Resources.NotFoundException e) {
                    // Only a missing resource is caught here. The audio spinner is hidden so it
                    // does not keep spinning after that failure.
                    audioProgress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoId);
    }


    /**
     * Marks the audio row as unusable: it stops taking taps, gets the disabled background and its
     * spinner is hidden. Visibility is not changed, so a row that is still GONE stays hidden.
     */
    public void disableAudioOption() {
        audioButton.setEnabled(false);
        audioButton.setBackgroundResource(R.drawable.btn_disable_round);
        audioProgress.setVisibility(View.GONE);
    }

    /**
     * Same as disableAudioOption, for the HD row and its spinner.
     */
    public void disableHdOption() {
        hdButton.setEnabled(false);
        hdButton.setBackgroundResource(R.drawable.btn_disable_round);
        hdProgress.setVisibility(View.GONE);
    }


    /**
     * Read at click time, so it must be set before the user taps a button; replacing it later
     * affects only later taps.
     */
    public void setListener(DownloadOptionListener listener) {
        this.listener = listener;
    }

}
