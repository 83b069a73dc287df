/*
 * Robolectric tests for the social list screen, the in-app browser and its video and image
 * download dialogs, each test against its own ApiStub on localhost. setUp fills the stub's raw map
 * with a download-options page and three file bodies and clears the stored social list so the list
 * screen has to fetch; tearDown stops the stub. Tests build activities and click views, then read
 * the started intents, the latest dialog or toast, the shadow DownloadManager's queued requests
 * and Prefs. await drives the main looper with real sleeps and virtual time and fails on timeout,
 * while count inspects the form posts the stub recorded.
 */
package com.evnevio.allsocical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import androidx.recyclerview.widget.RecyclerView;

import com.evnevio.allsocical.videoplayer.SimpleVideoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.ui.widget.medium.OwnAds;
import start.ApiStub;

/** All-social list, in-app browser and download dialog against a local server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    /**
     * Both storage permissions, granted in the download test before the permission result is
     * delivered.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private ApiStub api;
    private String base;

    @Before
    public void setUp() throws Exception {
        OwnAds.afterStart((SmartApplication) RuntimeEnvironment.getApplication()); // the start's fetch from the server stand-in is done
        api = new ApiStub();
        base = api.address;
        // An empty stored list makes the list screen fetch from the server instead of reading its
        // cache.
        Prefs.putValue("GetListSocial", "");
        // The options page holds three links, labelled SD, HD (mirror) and Audio MP3, followed by
        // two list items without links.
        api.raw.put("/download/", "<ul class=\"remove-style download-options\">" + option("SD", "/files/sd.mp4")
                + option("HD (mirror)", "/files/hd.mp4") + option("Audio MP3", "/files/a.mp3") + "<li>share</li><li>more</li></ul>");
        // Bodies of 2048 and 3,000,000 bytes put one size in the kB range and one in the MB range:
        // 2.05kB for the sd and mp3 files, 2.86MB for hd.
        api.raw.put("/files/sd.mp4", "x".repeat(2048));
        api.raw.put("/files/hd.mp4", "x".repeat(3_000_000));
        api.raw.put("/files/a.mp3", "x".repeat(2048));
    }

    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Builds one option item whose link is absolute under this test's stub address, so the size
     * checks and downloads reach the stub.
     */
    private String option(String label, String path) {
        return "<li><a class=\"btn btn-default btn-blue\" href=\"" + base + path + "\">" + label + "</a></li>";
    }

    /**
     * Each of up to 100 rounds sleeps 30 ms for background threads and advances the main looper by
     * 50 ms so delayed posts run too; unlike a plain idle it fails the test if the condition never
     * holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) fail("timed out");
    }

    /**
     * Counts the recorded posts that match, e.g. those with a datas field, which the list test
     * takes as its fetches.
     */
    private long count(Predicate<JSONObject> which) {
        return api.requests.stream().filter(which).count();
    }

    /**
     * Reads a TextView from the list's index-th laid-out child, so that row must already be on
     * screen.
     */
    private static String text(View root, int index, int id) {
        return ((TextView) ((RecyclerView) root).getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void socialListFetchesRetriesCachesAndOpensTheBrowser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One campaign entry is stored for the list to merge in; its icon points at the stub.
        DataCenter.obtain(app).setAppsForApp("{\"dudes\":[{\"title\":\"Promo\",\"iconUrl\":\"" + base + "/p.png\",\"url\":\"promo.example\"}]}");
        // no answer for the list yet (its `datas` has no type): the fetch fails
        AllSocialActivity first = Robolectric.buildActivity(AllSocialActivity.class).setup().get();
        View retry = first.findViewById(R.id.loadingRetry);
        await(() -> retry.isShown());

        // The answer is put under the empty key, so the request made when retry is tapped gets it;
        // it holds five source entries.
        api.answers.put("", "{\"sub_thumb\":\"" + base + "/img/\",\"list_social\":["
                + "{\"app_name\":\"Alpha\",\"landing_url\":\"alpha.example\",\"thumb\":\"a.png\",\"user_agent\":\"UA/1\"},"
                + "{\"app_name\":\"Beta\",\"landing_url\":\"b.example\"},"
                + "{\"app_name\":\"Telegram Web\"},{\"app_name\":\"Gamma\"},{\"app_name\":\"Delta\"}]}");
        retry.performClick();
        RecyclerView list = first.findViewById(R.id.Listsocial);
        // Waits until the adapter is set and all five rows are laid out.
        await(() -> list.getAdapter() != null && list.getChildCount() == 5);
        assertFalse(retry.isShown());
        // "Telegram Web" is dropped; the campaign entry goes before source index 3 with its badge.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) names.add(text(list, i, R.id.txt_app_name));
        assertEquals(Arrays.asList("Alpha", "Beta", "Promo", "Gamma", "Delta"), names);
        assertTrue(list.getChildAt(2).findViewById(R.id.textAd).isShown());
        // A successful fetch stores the list in Prefs, which the second screen reads back.
        assertFalse(((String) Prefs.getValue("GetListSocial", "")).isEmpty());

        // Tapping the first row's icon opens the browser with the entry's landing_url, app_name
        // and user_agent as extras.
        list.getChildAt(0).findViewById(R.id.ic_app_icon).performClick();
        Intent browser = shadowOf(first).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("alpha.example", browser.getStringExtra("url_home"));
        assertEquals("Alpha", browser.getStringExtra("title"));
        assertEquals("UA/1", browser.getStringExtra("userAgent"));

        // The stored list is shown again without a request.
        long fetches = count(r -> r.has("datas"));
        AllSocialActivity second = Robolectric.buildActivity(AllSocialActivity.class).setup().get();
        RecyclerView cached = second.findViewById(R.id.Listsocial);
        await(() -> cached.getChildCount() == 5);
        assertEquals(fetches, count(r -> r.has("datas")));
        // The stored tap time is set to 0 before the videos button is tapped, which opens
        // VideoFolder.
        Prefs.putValue("Click_Time", 0L);
        second.findViewById(R.id.imageButtonVideos).performClick();
        assertEquals(VideoFolder.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The start's config shows an interstitial at most every 30 s: with one just shown, back closes the screen.
        DataCenter.obtain(app).setLastAdsInAppTime(System.currentTimeMillis());
        second.onBackPressed();
        await(second::isFinishing);
    }

    private WebBrowserActivity browser(String url) {
        // Builds the browser with a start address, a title and a user agent; the activity is fully
        // set up before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
                .putExtra("url_home", url).putExtra("title", "Site").putExtra("userAgent", "UA/2");
        return Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
    }

    private String loaded(String url) {
        // The address the browser's WebView last loaded, read through the shadow; it shows how the
        // start address was rewritten.
        return shadowOf(browser(url).webView).getLastLoadedUrl();
    }

    @Test
    public void browserAddressRulesAndRestrictedVideos() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("photo", Uri.parse("content://media/1"))); // a clip without text
        // A social site's watch address goes to its mobile home, an empty address to the search
        // home, and a bare host gets an https scheme.
        assertEquals("https://m.facebook.com", loaded("www.facebook.com/watch"));
        assertEquals("https://google.com/", loaded(""));
        WebBrowserActivity site = browser("site.example");
        assertEquals("https://site.example", shadowOf(site.webView).getLastLoadedUrl());
        assertEquals("UA/2", site.webView.getSettings().getUserAgentString());
        assertEquals("Site", ((TextView) site.findViewById(R.id.textTitle)).getText().toString());

        // A video host's file counts as restricted and the stub's file does not; for a restricted
        // address showDownloadOptions only shows a toast, and the latest dialog stays the same
        // object.
        assertTrue(site.isRestrictedUrl("https://www.youtube.com/v.mp4"));
        assertFalse(site.isRestrictedUrl(base + "/files/sd.mp4"));
        Dialog before = ShadowDialog.getLatestDialog();
        site.showDownloadOptions("https://youtu.be/x.mp4", "1", false);
        assertEquals("Cannot download copyrighted material", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Under the search home every address counts as restricted.
        assertTrue(browser("").isRestrictedUrl(base + "/files/sd.mp4"));
    }

    @Test
    public void videoTapOffersWatchAndDownloads() throws Exception {
        // The US locale keeps the decimal point a dot in the size labels.
        Locale.setDefault(Locale.US);
        Application app = RuntimeEnvironment.getApplication();
        WebBrowserActivity activity = browser("site.example");
        // Processing the stub's sd file with id 42 opens the download dialog, which fetches the
        // options page once and fills the sizes of all three links.
        activity.processVideo(base + "/files/sd.mp4", "42");
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadVideoDialog);
        DownloadVideoDialog dialog = (DownloadVideoDialog) ShadowDialog.getLatestDialog();
        await(() -> dialog.findViewById(R.id.btn4).isShown() && dialog.hdSizeLabel.length() > 0
                && dialog.audioSizeLabel.length() > 0 && dialog.sdSizeLabel.length() > 0);
        assertTrue(dialog.findViewById(R.id.btn3).isShown());
        assertEquals(" (2.05kB)", dialog.sdSizeLabel.getText().toString());
        assertEquals(" (2.86MB)", dialog.hdSizeLabel.getText().toString());
        // HD takes the mirror link and audio the mp3 link from the page.
        assertEquals(base + "/files/hd.mp4", dialog.hdLink);
        assertEquals(base + "/files/a.mp3", dialog.audioLink);
        assertEquals(1, count(r -> r.optString("path").equals("/download/")));

        // The first button plays the processed address in SimpleVideoPlayer.
        dialog.findViewById(R.id.btn1).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleVideoPlayer.class.getName(), watch.getComponent().getClassName());
        assertEquals(base + "/files/sd.mp4", watch.getStringExtra("video"));

        // Without storage permission the request goes out, and the SD download runs once granted.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        activity.processVideo(base + "/files/sd.mp4", "42");
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        // A stale HD link is left in Prefs; the SD download must still be saved under an SD_FB
        // name.
        Prefs.putValue("HD_VIDEO_LINK", base + "/files/hd.mp4"); // left by an earlier HD pick
        // Without the storage permission the SD button only asks for it; after granting, the
        // result with request code 10101 queues exactly one download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(10101, STORAGE, new int[]{0, 0});
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().getPath().matches(".*/TeleVideosDownloaded/SD_FB\\d+\\.mp4"));

        // HD goes to the download manager and the downloading dialog shows until the broadcast.
        activity.processVideo(base + "/files/sd.mp4", "42");
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn3) != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn3).isShown());
        // The HD button queues the hd link as the second request and shows the downloading dialog,
        // which the download-complete broadcast closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn3).performClick();
        Dialog downloading = ShadowDialog.getLatestDialog();
        assertTrue(downloading instanceof DownloadingVideoDialog && downloading.isShowing());
        assertEquals(base + "/files/hd.mp4", shadowOf(shadowOf(manager).getRequest(1)).getUri().toString());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(downloading.isShowing());

        // A long-pressed image goes to the app's own folder, the one Android 10 and later allow.
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "/img/a.png"));
        // A hit test of image type on the WebView makes the context menu offer a save; item id 1
        // queues the image under TelePhoto in the app's external files dir.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.webView, null);
        menu.performIdentifierAction(1, 0);
        assertTrue(shadowOf(shadowOf(manager).getRequest(2)).getDestination().getPath().startsWith(app.getExternalFilesDir(null).getPath() + "/TelePhoto/"));
    }

    @Test
    public void noOptionsDisableHdAndAudio() throws Exception {
        // A page without any option links: once the HD progress bar is gone, the HD and audio
        // buttons are neither enabled nor shown.
        api.raw.put("/download/", "<p>nothing</p>");
        WebBrowserActivity activity = browser("site.example");
        activity.processVideo(base + "/files/sd.mp4", "7");
        await(() -> ShadowDialog.getLatestDialog() instanceof DownloadVideoDialog
                && !ShadowDialog.getLatestDialog().findViewById(R.id.progressBarHD).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.btn3).isEnabled() || dialog.findViewById(R.id.btn3).isShown());
        assertFalse(dialog.findViewById(R.id.btn4).isEnabled() || dialog.findViewById(R.id.btn4).isShown());
    }

    @Test
    public void linkChoiceAndFallback() {
        // onPostExecute is called directly on the test thread; got holds the HD and audio picks.
        VideoInfo[] got = new VideoInfo[2];
        LinkFetchTask task = new LinkFetchTask(new LinkFetchTask.LinkFetchListener() {
            public void onStart() {}
            public void onNoLinks() {}
            public void onLinksFound(VideoInfo hd, VideoInfo audio) {
                got[0] = hd;
                got[1] = audio;
            }
        });
        // The HD match ignores case, taking u2 from "hd (MIRROR)", and audio ends up as u4, the
        // "MP3 128k" link, not u3 labelled "audio".
        task.onPostExecute(new ArrayList<>(Arrays.asList(new ScrapedLink("360p", "1 MB", "u1"),
                new ScrapedLink("hd (MIRROR)", "", "u2"), new ScrapedLink("audio", "", "u3"), new ScrapedLink("MP3 128k", "", "u4"))));
        assertEquals("u2", got[0].getDownloadUrl());
        assertEquals("u4", got[1].getDownloadUrl());
        // With no HD label, HD falls back to the first link with its size text, 720p is not taken,
        // and audio is null.
        task.onPostExecute(new ArrayList<>(Arrays.asList(new ScrapedLink("360p", "1 MB", "u1"), new ScrapedLink("720p", "", "u5"))));
        assertEquals("u1", got[0].getDownloadUrl());
        assertEquals("1 MB", got[0].getSizeText());
        assertNull(got[1]);
    }

    @Test
    public void fileSizeFormats() {
        Locale.setDefault(Locale.US);
        // doInBackground is called directly, so the size request runs on the test thread; an
        // unreachable address gives null.
        FileSizeTask task = new FileSizeTask(size -> {});
        assertEquals("2.86MB", task.doInBackground(base + "/files/hd.mp4"));
        assertEquals("2.05kB", task.doInBackground(base + "/files/sd.mp4"));
        assertNull(task.doInBackground("http://127.0.0.1:1/none.mp4"));
    }
}
