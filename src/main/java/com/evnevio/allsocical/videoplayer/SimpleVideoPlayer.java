/*
 * Activity that plays one path or URL from its intent on a resizable surface, with an on-screen
 * controller. onCreate creates the MediaPlayer and sets its source. surfaceCreated then attaches
 * the display and starts preparation, and onPrepared hides the loading view and starts playback.
 * The controller drives playback through the ControllerListener methods, whose playback calls
 * check the shared mediaPlayer field for null. Destroying the surface releases the player, and a
 * later surface creation rebuilds the activity.
 */
package com.evnevio.allsocical.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.IOException;

import org.telegram.messenger.R;

public class SimpleVideoPlayer extends Activity
        implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        VideoController.ControllerListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {
    VideoController controller;
    MediaPlayer mediaPlayer;
    String videoPath;
    ResizeSurfaceView surfaceView;
    private View videoContainer;
    private View loadingView;
    /**
     * These stay 0 until the first size report, so a configuration change before that leaves the
     * surface as it was laid out.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Set by onCompletion and cleared whenever playback starts, through either onPrepared or
     * start.
     */
    private boolean completed;

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    /**
     * Resets and releases the player, then nulls the field. After that the getters return 0 or
     * false, pause, seekTo and start do nothing, and a second call does nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    /**
     * The source could not be set, so there is nothing to play: the user is told and the player
     * closes.
     */
    private void closeWithoutSource() {
        Toast.makeText(this, "Cannot play this video", Toast.LENGTH_SHORT).show();
        close();
    }

    @Override
    public void close() {
        releasePlayer();
        finish();
    }

    @Override
    public int getBufferPercentage() {
        // Always 0, so the controller is never told of any buffered amount.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Unlike onVideoSizeChanged, this fits the video against the whole screen size rather than
        // the container's size.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.adjustLayout(getScreenWidth(this), getScreenHeight(this), videoWidth, videoHeight);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.e("SimpleVideoPlayer", "onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Math.round(metrics.heightPixels / (getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        String videoTitle = "";
        // The intent must carry a non-null "video" extra, or the length call below throws.
        this.videoPath = getIntent().getStringExtra("video");
        // For a local path the title is the last segment, so /sdcard/Movies/a.mp4 gives a.mp4. Web
        // paths keep an empty title.
        if (this.videoPath.length() > 0 && !this.videoPath.contains("http")) {
            videoTitle = this.videoPath.substring(this.videoPath.lastIndexOf("/") + 1);
        }
        // Double slashes are collapsed only in local paths, so the pair after a web scheme is
        // kept. For example, /sdcard//a b.mp4 becomes /sdcard/a%20b.mp4 once the space step below
        // runs.
        if (!this.videoPath.toLowerCase().contains("http")) {
            this.videoPath = this.videoPath.replace("//", "/");
        }
        this.videoPath = this.videoPath.replaceAll(" ", "%20");
        this.surfaceView = findViewById(R.id.videoSurface);
        this.videoContainer = findViewById(R.id.video_container);
        this.loadingView = findViewById(R.id.loading);
        this.surfaceView.getHolder().addCallback(this);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
        VideoController.VideoControllerBuilder builder = new VideoController.VideoControllerBuilder(this, this);
        builder.withVideoTitle(videoTitle);
        builder.withVideoSurfaceView(this.surfaceView);
        builder.canControlVolume(true);
        builder.canControlBrightness(true);
        builder.canSeekVideo(true);
        builder.exitIcon(R.drawable.video_top_back);
        builder.pauseIcon(R.drawable.ic_media_pause);
        builder.playIcon(R.drawable.ic_media_play);
        builder.shrinkIcon(R.drawable.ic_media_fullscreen_shrink);
        builder.stretchIcon(R.drawable.ic_media_fullscreen_stretch);
        this.controller = builder.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        this.loadingView.setVisibility(View.VISIBLE);
        // Only the source is set here. Preparation is left to surfaceCreated, so the display is
        // attached before the player prepares.
        try {
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setDataSource(this, Uri.parse(this.videoPath));
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
            // After this the activity is finishing and has no player. surfaceCreated checks for
            // that case so that it does not rebuild the screen.
            closeWithoutSource();
        }
        this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SimpleVideoPlayer.this.controller.toggleControllerView();
                // Returning false leaves the event unconsumed. After ACTION_DOWN, the rest of the
                // gesture then skips this listener, so each touch toggles the controller once.
                return false;
            }
        });
    }

    /**
     * Runs when the prepareAsync started in surfaceCreated completes, so the display is already
     * attached when playback starts.
     */
    public void onPrepared(MediaPlayer mp) {
        this.loadingView.setVisibility(View.GONE);
        this.surfaceView.setVisibility(View.VISIBLE);
        this.mediaPlayer.start();
        this.completed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The sizes are read from the player rather than from the arguments, and the fit uses the
        // container's current size.
        this.videoHeight = mp.getVideoHeight();
        this.videoWidth = mp.getVideoWidth();
        if (this.videoHeight > 0 && this.videoWidth > 0) {
            this.surfaceView.adjustLayout(this.videoContainer.getWidth(), this.videoContainer.getHeight(), this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            this.completed = false;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A surface made again (back from the background) finds the player released with the old
        // one, so the screen is built again with a new player.
        if (this.mediaPlayer == null) {
            if (!isFinishing()) recreate();
            return;
        }
        this.mediaPlayer.setDisplay(holder);
        // Preparation runs asynchronously; the loading view stays up until onPrepared.
        this.mediaPlayer.prepareAsync();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaving the screen destroys the surface, so playback does not survive going to the
        // background; surfaceCreated handles the return.
        releasePlayer();
    }

    @Override
    public void toggleOrientation() {
        if (isFullScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean isFullScreen() {
        // Full screen means that landscape was requested. A landscape reached only by rotating the
        // device still counts as not full screen.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
