/*
 * Lays playback controls over a video container and drives them through a listener that owns the
 * actual player. The builder collects the title, the icons and which drag gestures are allowed;
 * build inflates the controls into the container, wires the buttons and seek bar, and starts them
 * hidden. show makes the controls visible, refreshes the icons, starts a once-per-second progress
 * refresh and schedules an auto-hide; hide cancels both. A touch handler on the container turns
 * vertical drags into volume or brightness changes and sideways drags into a seek that is applied
 * on release. A shared dragging flag keeps the progress refresh from overwriting the seek bar
 * during that drag.
 */
package com.evnevio.allsocical.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.telegram.messenger.R;

/**
 * Player controls laid over a video container: title and exit on top, play/pause, seek bar with
 * times and the full-screen toggle below. Drags on the container change volume (right half),
 * brightness (left half) or position (sideways) when the builder enables them.
 */
public class VideoController {
    /**
     * Milliseconds the controls stay up after the last show call before hideRunnable hides them.
     */
    private static final int HIDE_DELAY = 3000;

    private final Activity activity;
    private final ControllerListener listener;
    private final VideoControllerBuilder options;
    private final View controls;
    private final TextView titleText, currentTimeText, totalTimeText, gestureText;
    private final ImageButton pauseButton, fullScreenButton;
    private final SeekBar seekBar;
    /**
     * Main-thread handler for the progress and hide runnables, so both touch the views on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * showing gates the progress loop; dragging is set only for a sideways seek drag and pauses
     * updateProgress so it does not undo the drag's preview.
     */
    private boolean showing;
    private boolean dragging;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes once, then reposts itself every second while the controls are showing; hide
     * removes it, which ends the loop.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (showing) handler.postDelayed(this, 1000);
        }
    };

    private VideoController(VideoControllerBuilder builder, FrameLayout container) {
        this.activity = builder.activity;
        this.listener = builder.listener;
        this.options = builder;
        // Inflated with the container as parent for layout params but added explicitly, so root is
        // the inflated view itself and its children are looked up on it.
        View root = LayoutInflater.from(activity).inflate(R.layout.media_controller, container, false);
        container.addView(root);
        controls = root.findViewById(R.id.controller_controls);
        titleText = root.findViewById(R.id.controller_title);
        currentTimeText = root.findViewById(R.id.controller_time_current);
        totalTimeText = root.findViewById(R.id.controller_time_total);
        gestureText = root.findViewById(R.id.controller_gesture_info);
        pauseButton = root.findViewById(R.id.controller_pause);
        fullScreenButton = root.findViewById(R.id.controller_fullscreen);
        seekBar = root.findViewById(R.id.controller_progress);
        ImageButton exitButton = root.findViewById(R.id.controller_exit);

        titleText.setText(builder.title);
        // A zero resource id means no icon was set, so the layout's default stays; updatePausePlay
        // and updateFullScreen follow the same rule.
        if (builder.exitIcon != 0) exitButton.setImageResource(builder.exitIcon);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.close();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the listener's current state, then reads that state back for the icon
                // and restarts the hide timer.
                if (listener.isPlaying()) listener.pause();
                else listener.start();
                updatePausePlay();
                show();
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.toggleOrientation();
                // The icon is read from isFullScreen after the toggle, so it shows the state the
                // listener now reports.
                updateFullScreen();
                show();
            }
        });
        // The seek bar works in thousandths of the duration, whatever the video's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Example: progress 250 on a 200000 ms video gives 200000 * 250 / 1000 = 50000 ms;
                // the product is taken as long because duration times 1000 overflows int for
                // videos above about 35 minutes.
                int position = (int) ((long) listener.getDuration() * progress / 1000L);
                listener.seekTo(position);
                currentTimeText.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The controls stay up while the thumb is held; releasing it calls show, which
                // schedules the hide again.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                show();
            }
        });
        // Taps fall through to the video (its own listener toggles the controls); the container
        // takes the drags that follow.
        container.setOnTouchListener(new GestureHandler());
        // Starts hidden, with nothing scheduled until the first show.
        hide();
    }

    public void toggleControllerView() {
        if (showing) hide();
        else show();
    }

    public void show() {
        showing = true;
        controls.setVisibility(View.VISIBLE);
        updatePausePlay();
        updateFullScreen();
        // Removing before posting keeps a single progress loop and a single pending hide, however
        // often show is called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    public void hide() {
        showing = false;
        // Removing both callbacks stops the progress loop and any pending hide.
        controls.setVisibility(View.GONE);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideRunnable);
    }

    public boolean isShowing() {
        return showing;
    }

    private void updatePausePlay() {
        int icon = listener.isPlaying() ? options.pauseIcon : options.playIcon;
        if (icon != 0) pauseButton.setImageResource(icon);
    }

    private void updateFullScreen() {
        int icon = listener.isFullScreen() ? options.shrinkIcon : options.stretchIcon;
        if (icon != 0) fullScreenButton.setImageResource(icon);
    }

    private void updateProgress() {
        if (dragging) return;
        int duration = listener.getDuration();
        // After completion the full duration is shown as the position, so the bar sits at its end.
        int position = listener.isCompleted() ? duration : listener.getCurrentPosition();
        // Skipped while the duration is 0 or less, which avoids dividing by zero; e.g. 30000 of
        // 120000 ms gives 250.
        if (duration > 0) seekBar.setProgress((int) (1000L * position / duration));
        // The buffer percentage is scaled by 10 onto the 0..1000 bar.
        seekBar.setSecondaryProgress(listener.getBufferPercentage() * 10);
        currentTimeText.setText(formatTime(position));
        totalTimeText.setText(formatTime(duration));
        updatePausePlay();
    }

    /** 65000 ms gives "01:05", 3725000 ms gives "1:02:05". */
    static String formatTime(int millis) {
        // Negative input counts as 0; hours appear only from 3600 s on, and minutes then wrap at
        // 60.
        int totalSeconds = Math.max(millis, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Volume, brightness and seek by drag, each only when the builder enabled it. */
    private class GestureHandler implements View.OnTouchListener {
        /**
         * mode is chosen once per gesture, on the first move past the touch slop, and kept until
         * the finger lifts.
         */
        private static final int NONE = 0, VOLUME = 1, BRIGHTNESS = 2, SEEK = 3;
        private float downX, downY, startBrightness;
        private int mode, startVolume, startPosition, seekTarget;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    mode = NONE;
                    // Consuming the down event is what lets this listener receive the moves and
                    // the up that follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    // dy is positive when the finger moves up, so upward drags raise volume and
                    // brightness.
                    float dy = downY - event.getY();
                    if (mode == NONE) mode = chooseMode(v, dx, dy);
                    // Fractions are relative to the container's size, so a drag across the full
                    // height or width covers the full range.
                    if (mode == VOLUME) changeVolume(dy / v.getHeight());
                    else if (mode == BRIGHTNESS) changeBrightness(dy / v.getHeight());
                    else if (mode == SEEK) changePosition(dx / v.getWidth());
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A seek is applied only on release; during the drag, changePosition moves
                    // only the bar and the label.
                    if (mode == SEEK) listener.seekTo(seekTarget);
                    mode = NONE;
                    // Clearing dragging lets updateProgress take over the seek bar again.
                    dragging = false;
                    gestureText.setVisibility(View.GONE);
                    return true;
            }
            return false;
        }

        private int chooseMode(View v, float dx, float dy) {
            int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
            // Below the slop in both directions, or in a direction the builder did not enable,
            // NONE is returned and the next move tries again.
            if (Math.abs(dx) < slop && Math.abs(dy) < slop) return NONE;
            // Mostly sideways drags seek; mostly vertical ones split by where the finger went
            // down, with the right half for volume and the left half for brightness.
            if (Math.abs(dx) > Math.abs(dy)) {
                if (!options.canSeekVideo) return NONE;
                // The start position is captured here, so the drag offsets from where playback was
                // at this moment.
                startPosition = listener.getCurrentPosition();
                dragging = true;
                return SEEK;
            }
            if (downX > v.getWidth() / 2f) {
                if (!options.canControlVolume) return NONE;
                startVolume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                return VOLUME;
            }
            if (!options.canControlBrightness) return NONE;
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            // A negative window brightness means the system default is in use, and 0.5 is then
            // taken as the start.
            startBrightness = brightness < 0 ? 0.5f : brightness;
            return BRIGHTNESS;
        }

        private void changeVolume(float fraction) {
            AudioManager audioManager = audioManager();
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: max 15, start 5 and a drag up a third of the height give 5 + round(0.333 *
            // 15) = 10, clamped to 0..max.
            int volume = Math.max(0, Math.min(max, startVolume + Math.round(fraction * max)));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            // The label shows the volume as a percentage of max, or 0 when the stream reports a
            // max of 0.
            showGesture(activity.getString(R.string.controller_volume, max > 0 ? volume * 100 / max : 0));
        }

        private void changeBrightness(float fraction) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // Window brightness is clamped to 0.01..1, so a drag never sets it to 0.
            params.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + fraction));
            activity.getWindow().setAttributes(params);
            showGesture(activity.getString(R.string.controller_brightness, Math.round(params.screenBrightness * 100)));
        }

        private void changePosition(float fraction) {
            int duration = listener.getDuration();
            // Example: a 100000 ms video, a start of 20000 and a drag right by a quarter of the
            // width give 20000 + 25000 = 45000, clamped to 0..duration.
            seekTarget = Math.max(0, Math.min(duration, startPosition + (int) (fraction * duration)));
            // This is a preview on the bar only; dragging keeps updateProgress from overwriting it
            // until release.
            if (duration > 0) seekBar.setProgress((int) (1000L * seekTarget / duration));
            showGesture(formatTime(seekTarget) + " / " + formatTime(duration));
        }

        private void showGesture(String text) {
            gestureText.setText(text);
            gestureText.setVisibility(View.VISIBLE);
        }

        private AudioManager audioManager() {
            return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Callbacks into the player; positions and durations are in milliseconds, as formatTime reads
     * them.
     */
    public interface ControllerListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isCompleted();

        int getBufferPercentage();

        boolean isFullScreen();

        void toggleOrientation();

        void close();
    }

    /**
     * Collects the options that the controller's constructor reads; gestures stay off and icons
     * stay 0 until set.
     */
    public static class VideoControllerBuilder {
        private final Activity activity;
        private final ControllerListener listener;
        private String title = "";
        private SurfaceView surfaceView;
        private boolean canControlVolume, canControlBrightness, canSeekVideo;
        private int exitIcon, pauseIcon, playIcon, shrinkIcon, stretchIcon;

        public VideoControllerBuilder(Activity activity, ControllerListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public VideoControllerBuilder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public VideoControllerBuilder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public VideoControllerBuilder canControlVolume(boolean enabled) {
            this.canControlVolume = enabled;
            return this;
        }

        public VideoControllerBuilder canControlBrightness(boolean enabled) {
            this.canControlBrightness = enabled;
            return this;
        }

        public VideoControllerBuilder canSeekVideo(boolean enabled) {
            this.canSeekVideo = enabled;
            return this;
        }

        public VideoControllerBuilder exitIcon(int resId) {
            this.exitIcon = resId;
            return this;
        }

        public VideoControllerBuilder pauseIcon(int resId) {
            this.pauseIcon = resId;
            return this;
        }

        public VideoControllerBuilder playIcon(int resId) {
            this.playIcon = resId;
            return this;
        }

        public VideoControllerBuilder shrinkIcon(int resId) {
            this.shrinkIcon = resId;
            return this;
        }

        public VideoControllerBuilder stretchIcon(int resId) {
            this.stretchIcon = resId;
            return this;
        }

        /**
         * Each call inflates and adds a new set of controls to the container.
         */
        public VideoController build(FrameLayout container) {
            return new VideoController(this, container);
        }
    }
}

