/*
 * Robolectric tests that drive the downloaded-media folder screen, the surface-based player, the
 * player built on AndExoPlayerView and the surface resize math through their real activities and
 * views. Folder tests fill a folder under the app's external files directory with small files and
 * register fake metadata for them. The list's filtering, order and duration text therefore come
 * from that metadata, not from the bytes. Player tests supply shadow media info, call the fake
 * surface holder's callbacks by hand and then wait for playback. Steps that wait on background
 * work use the shared await helper from SocialScreensTest before they assert.
 */
package com.evnevio.allsocical;

import static com.evnevio.allsocical.SocialScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnevio.allsocical.videoplayer.ResizeSurfaceView;
import com.evnevio.allsocical.videoplayer.SimpleVideoPlayer;
import com.evnevio.videos.potyvideo.library.AndExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.telegram.messenger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Downloaded-videos folder, the two players and the surface sizing. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    /**
     * Both fields are set in setUp before each test; folder is the same path the folder screen
     * scans.
     */
    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The folder is not created here, and the scan test relies on that when it checks that the
        // folder starts missing.
        folder = new File(app.getExternalFilesDir(null).getAbsolutePath() + File.separator + "TeleVideosDownloaded");
    }

    /**
     * Writes a 100-byte file into the folder. When duration is given, it registers a bitrate, a
     * duration in milliseconds and a mime type under the file's absolute path in the shadow
     * retriever; a null duration leaves the file with no metadata at all.
     */
    private File media(String name, String duration) throws IOException {
        // mkdirs creates the folder on first use and does nothing harmful when the folder already
        // exists.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        if (duration != null) {
            String path = file.getAbsolutePath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2097152");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            // Names ending in "3" get an audio mime type and every other name gets a video one,
            // which drives the play icon and the share type.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, name.endsWith("3") ? "audio/mpeg" : "video/mp4");
        }
        return file;
    }

    private void grant() {
        // Grants both storage permissions on the shadow application, so the folder screen can scan
        // without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the row's select area to build its popup menu, then fires the given item on the
     * newest popup; the click must come first or there is no menu to act on.
     */
    private void choose(RecyclerView list, int position, int menuId) {
        list.getChildAt(position).findViewById(R.id.rl_select).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuId, 0);
    }

    @Test
    public void folderListsPlaysSharesAndDeletes() throws Exception {
        grant();
        // 3725000 ms is 1 h 2 min 5 s and 65000 ms is 1 min 5 s; the .txt file and the file with
        // no metadata are expected to stay out of the list, leaving two rows.
        File audio = media("a.mp3", "3725000");
        File video = media("b.mp4", "65000");
        media("c.txt", "1000");
        media("d.mp4", null);
        VideoFolder activity = Robolectric.buildActivity(VideoFolder.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view1);
        // Waits for the background scan to fill the list with exactly two rows.
        await(() -> list.getChildCount() == 2);
        // Sorted, durations as mm:ss (hours dropped).
        assertEquals("02:05", ((TextView) list.getChildAt(0).findViewById(R.id.textTime)).getText().toString());
        assertEquals("01:05", ((TextView) list.getChildAt(1).findViewById(R.id.textTime)).getText().toString());
        assertFalse(activity.findViewById(R.id.textNoItems).isShown());

        // Row 1 is b.mp4, because the audio file sorts first.
        choose(list, 1, R.id.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleVideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), play.getStringExtra("video"));

        // The send intent arrives wrapped in the started chooser's EXTRA_INTENT, and its stream is
        // a content URI from the app's file provider rather than a file path.
        choose(list, 1, R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://" + app.getPackageName() + ".fileprovider", stream.getScheme() + "://" + stream.getAuthority());

        // a row that showed the audio item and is reused for the video gets the play icon back
        VideoAdapter adapter = (VideoAdapter) list.getAdapter();
        // A fresh holder is bound first to item 0, the audio, and then to item 1, the video, the
        // way recycling would reuse it, to show the icon is reset rather than left from the
        // earlier bind.
        RecyclerView.ViewHolder reused = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(reused, 1);
        ImageView icon = reused.itemView.findViewById(R.id.playIcon);
        assertEquals(R.drawable.ic_media_play, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Deletes the audio row through its menu and the confirm dialog; idling the main looper
        // lets the removal reach the adapter before the checks.
        choose(list, 0, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void folderWithoutPermissionOrItems() throws Exception {
        // No permission has been granted yet, so the screen reports the denial and either requests
        // permissions or shows a dialog.
        VideoFolder denied = Robolectric.buildActivity(VideoFolder.class).setup().get();
        assertEquals("Permission denied!", ((TextView) denied.findViewById(R.id.textNoItems)).getText().toString());
        assertTrue(shadowOf(denied).getLastRequestedPermission() != null || ShadowDialog.getLatestDialog() != null);

        grant();
        // Delivers a granted result (0 is PERMISSION_GRANTED) for both permissions; the shadow
        // grant just above makes later permission checks agree with it.
        denied.onRequestPermissionsResult(10101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, 0});
        await(() -> "No Item".contentEquals(((TextView) denied.findViewById(R.id.textNoItems)).getText()));
        // A second screen, opened with the permission already in place, reaches the same empty
        // state by itself.
        VideoFolder empty = Robolectric.buildActivity(VideoFolder.class).setup().get();
        TextView text = empty.findViewById(R.id.textNoItems);
        await(text::isShown);
        assertEquals("No Item", text.getText().toString());
    }

    @Test
    public void scanGivesNullForNewOrEmptyFolder() throws Exception {
        // Calls doInBackground directly on a task with a null second argument, to check what it
        // returns for each state of the folder.
        LocalVideoLoadTask task = new LocalVideoLoadTask(app, null);
        assertFalse(folder.exists());
        // A missing folder yields null, and the next assertion shows the folder was created as a
        // side effect.
        assertNull(task.doInBackground());
        assertTrue(folder.isDirectory());
        // An existing but empty folder also yields null.
        assertNull(task.doInBackground());
        media("x.MP4", "1000");
        // A folder that holds only an upper-case ".MP4" file yields an empty list rather than
        // null.
        assertEquals(0, task.doInBackground().size());
    }

    @Test
    public void simplePlayerPlaysWithControls() throws Exception {
        // Every data source reports a 90000 ms duration, so any path can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(90000, 0));
        SimpleVideoPlayer player = Robolectric.buildActivity(SimpleVideoPlayer.class,
                new Intent(app, SimpleVideoPlayer.class).putExtra("video", "/sdcard/Movies//my clip.mp4")).setup().get();
        assertEquals("my clip.mp4", ((TextView) player.findViewById(R.id.controller_title)).getText().toString());
        ResizeSurfaceView surface = player.findViewById(R.id.videoSurface);
        SurfaceHolder holder = surface.getHolder();
        // Tells each registered callback that the surface exists; the player is then expected to
        // start.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        await(player::isPlaying);
        assertFalse(player.findViewById(R.id.loading).isShown());

        View controls = player.findViewById(R.id.controller_controls);
        assertFalse(controls.isShown());
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        // The touch point lies at three quarters of the width and 80% of the height, in the right
        // half of the container, and the down event alone shows the controls.
        float x = container.getWidth() * 0.75f, y = container.getHeight() * 0.8f;
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        assertTrue(controls.isShown());
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Volume starts at 0, so any rise proves that the upward swipe changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Two moves carry the finger up by 30% and then 60% of the container height before it
        // lifts.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - container.getHeight() * 0.3f, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - container.getHeight() * 0.6f, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - container.getHeight() * 0.6f, 0));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        player.findViewById(R.id.controller_pause).performClick();
        assertFalse(player.isPlaying());
        // Each click on fullscreen switches between landscape and portrait.
        player.findViewById(R.id.controller_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.controller_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.controller_exit).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void simplePlayerComesBackFromTheBackgroundAndClosesOnABadSource() throws Exception {
        // Builds the same data source that the player will create for the missing path, so the
        // provider can pick it out.
        DataSource missingFile = DataSource.toDataSource(app, Uri.parse("/sdcard/Movies/missing.mp4"));
        // A null media info makes the shadow player treat that one source as unplayable; every
        // other source gets 90000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missingFile) ? null : new ShadowMediaPlayer.MediaInfo(90000, 0));
        SimpleVideoPlayer player = Robolectric.buildActivity(SimpleVideoPlayer.class,
                new Intent(app, SimpleVideoPlayer.class).putExtra("video", "/sdcard/Movies/clip.mp4")).setup().get();
        ResizeSurfaceView surface = player.findViewById(R.id.videoSurface);
        SurfaceHolder holder = surface.getHolder();
        java.util.Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
        for (SurfaceHolder.Callback callback : callbacks) callback.surfaceCreated(holder);
        await(player::isPlaying);

        // back from the background: the surface is destroyed and made again
        for (SurfaceHolder.Callback callback : callbacks) callback.surfaceDestroyed(holder);
        // The callbacks are copied first, so the loop does not walk the live set while a callback
        // changes it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(callbacks)) callback.surfaceCreated(holder);

        SimpleVideoPlayer missing = Robolectric.buildActivity(SimpleVideoPlayer.class,
                new Intent(app, SimpleVideoPlayer.class).putExtra("video", "/sdcard/Movies/missing.mp4")).setup().get();
        ResizeSurfaceView missingSurface = missing.findViewById(R.id.videoSurface);
        for (SurfaceHolder.Callback callback : shadowOf(missingSurface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(missingSurface.getHolder());
        // The unplayable source finishes the player and shows a toast.
        assertTrue(missing.isFinishing());
        assertEquals("Cannot play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customPlayerShrinksForAudio() {
        CustomVideoPlayerActivity audio = Robolectric.buildActivity(CustomVideoPlayerActivity.class,
                new Intent(app, CustomVideoPlayerActivity.class).putExtra("video", "/storage/my song.mp3")).setup().get();
        AndExoPlayerView view = audio.findViewById(R.id.andExoPlayerView);
        // 150 dp converted to pixels for the test display; this is the height expected for a path
        // ending in ".mp3".
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, app.getResources().getDisplayMetrics());
        assertEquals(px, view.getLayoutParams().height);
        // The space in the path is percent-encoded in the URI that the inner VideoView receives.
        assertEquals("/storage/my%20song.mp3", shadowOf((VideoView) view.getChildAt(0)).getVideoURIString());
        audio.findViewById(R.id.imageClose).performClick();
        assertTrue(audio.isFinishing());

        CustomVideoPlayerActivity video = Robolectric.buildActivity(CustomVideoPlayerActivity.class,
                new Intent(app, CustomVideoPlayerActivity.class).putExtra("video", "http://127.0.0.1:1/v.mp4")).setup().get();
        // A non-audio URL keeps the player view at the full height of its parent.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.findViewById(R.id.andExoPlayerView).getLayoutParams().height);
    }

    /**
     * Builds a standalone ResizeSurfaceView with MATCH_PARENT params (-1), lets adjustLayout size
     * it for the given frame and video, and returns the resulting layout width and height.
     */
    private static int[] size(int frameW, int frameH, int videoW, int videoH) {
        ResizeSurfaceView view = new ResizeSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        view.adjustLayout(frameW, frameH, videoW, videoH);
        return new int[]{view.getLayoutParams().width, view.getLayoutParams().height};
    }

    @Test
    public void surfaceSizingInBothOrientations() {
        // At mdpi, dp and px are equal, so the frame sizes below are plain pixels.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-mdpi");
        // The width fills 360 and the height follows 16:9: 360 * 1080 / 1920 = 202.5, which is
        // truncated to 202.
        assertEquals("[360, 202]", Arrays.toString(size(360, 640, 1920, 1080)));
        // A portrait video in a 300-wide frame: 300 * 1920 / 1080 = 533.3, so 533, which still
        // fits within 640.
        assertEquals("[300, 533]", Arrays.toString(size(300, 640, 1080, 1920)));
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-mdpi");
        // In landscape, a 16:9 video exactly fills 640 x 360.
        assertEquals("[640, 360]", Arrays.toString(size(640, 360, 1920, 1080)));
        assertEquals("[480, 360]", Arrays.toString(size(640, 360, 1440, 1080))); // a 4:3 video keeps to the screen's height
        // A portrait video in landscape is bounded by the height: 360 * 1080 / 1920 = 202.5, kept
        // as 202.
        assertEquals("[202, 360]", Arrays.toString(size(640, 360, 1080, 1920)));
        // A square video takes the full 360 height and an equal width.
        assertEquals("[360, 360]", Arrays.toString(size(640, 360, 500, 500)));
    }
}
