// Stand-in for the video view library's AndExoPlayerView: a small player over Android's VideoView and MediaController.
package com.evnevio.videos.potyvideo.library;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evnevio.videos.potyvideo.library.globalEnums.EnumAspectRatio;
import com.evnevio.videos.potyvideo.library.globalEnums.EnumResizeMode;

/**
 * Plays one source (local path or URL) as soon as it is prepared, with play/pause and seek from a
 * MediaController, and an optional full-screen button that switches the activity to landscape.
 */
public class AndExoPlayerView extends FrameLayout {
    private final VideoView videoView;
    private final Button fullScreenButton;
    private EnumAspectRatio aspectRatio = EnumAspectRatio.ASPECT_MATCH;
    private EnumResizeMode resizeMode = EnumResizeMode.FIT;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(this);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        fullScreenButton = new Button(context);
        fullScreenButton.setText("[ ]");
        fullScreenButton.setVisibility(GONE);
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity();
                if (activity == null) return;
                boolean landscape = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        addView(fullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** A path without scheme is played as a local file. */
    public void setSource(String source) {
        videoView.setVideoURI(Uri.parse(source));
    }

    public void setShowFullScreen(boolean show) {
        fullScreenButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** ASPECT_MATCH: the video view takes the player's whole bounds. */
    public void setAspectRatio(EnumAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        videoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** FIT: VideoView scales the picture inside its bounds keeping the proportions. */
    public void setResizeMode(EnumResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
