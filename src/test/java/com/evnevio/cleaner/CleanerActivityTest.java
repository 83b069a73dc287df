/*
 * Robolectric tests of the cache cleaner screen, which measures several media folders, shows one
 * checkbox row per measured category and deletes the checked ones. setUp writes files of known
 * sizes into the directories that FileLoader resolves, so every row's size text and the cleared
 * total can be predicted. The helpers open the screen and poll the main looper until all seven
 * rows exist. They press the list's last child as the clear button and read the result dialog once
 * it appears. The tests toggle rows by clicking them, then compare the files on disk with the
 * rebuilt rows.
 */
package com.evnevio.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.r01;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {

    /**
     * The four files whose existence is checked after clearing; the other files only add to the
     * folder sizes.
     */
    private File photo, video, document, music;

    /**
     * Creates the folder if needed and fills the file with size zero bytes, so its length equals
     * size.
     */
    private static File write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        // Read permission is granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sizes in bytes: photos 1000, videos 2000, documents 300, music 500 (an .mp3 in the
        // document folder), audio 700, stickers 400 in the cache's acache folder, and 600 loose in
        // the cache.
        File cache = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE);
        photo = write(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_IMAGE), "p.jpg", 1000);
        video = write(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO), "v.mp4", 2000);
        document = write(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT), "d.pdf", 300);
        music = write(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT), "m.mp3", 500);
        write(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_AUDIO), "a.ogg", 700);
        write(new File(cache, "acache"), "s.webp", 400);
        write(cache, "c.tmp", 600);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, which is about ten seconds, idling the main looper
        // each round so posted results land; it then fails if the condition is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static LinearLayout cacheLayout(CleanerActivity activity) {
        return activity.findViewById(R.id.cacheLayout);
    }

    /**
     * Keeps only the CheckBoxCell children, which skips other views such as the clear button at
     * the end of the list.
     */
    private static List<CheckBoxCell> rows(CleanerActivity activity) {
        List<CheckBoxCell> rows = new ArrayList<>();
        LinearLayout layout = cacheLayout(activity);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof CheckBoxCell) {
                rows.add((CheckBoxCell) layout.getChildAt(i));
            }
        }
        return rows;
    }

    /** The row's visible texts, e.g. "Music 500 B". */
    private static String text(CheckBoxCell row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Empty text views are skipped, so a row reads as its label and its size separated by
            // one space.
            if (child instanceof TextView && ((TextView) child).length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(((TextView) child).getText());
            }
        }
        return sb.toString();
    }

    private static boolean checked(CheckBoxCell row) {
        return ((CheckBox) row.getCheckBoxView()).isChecked();
    }

    /** Opens the screen and waits until the measured categories are listed. */
    private static CleanerActivity open() throws InterruptedException {
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        // The two-second idle runs delayed main-thread work before the poll for all seven
        // categories.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> rows(activity).size() == 7);
        return activity;
    }

    /** Presses "Clear" and returns the result message once the list is rebuilt. */
    private static String clear(CleanerActivity activity) throws InterruptedException {
        LinearLayout layout = cacheLayout(activity);
        ((BottomSheet.BottomSheetCell) layout.getChildAt(layout.getChildCount() - 1)).getTextView().performClick();
        // Waits until the newest alert dialog is an r01, the one whose message is returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof r01);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void clearsSelectedCategoryAndShowsNewSize() throws Exception {
        CleanerActivity activity = open();
        assertEquals(View.VISIBLE, cacheLayout(activity).getVisibility());
        List<CheckBoxCell> rows = rows(activity);
        // The document folder splits into documents and music; stickers are the cache's own subfolder.
        assertEquals("Photos 1000 B", text(rows.get(0)));
        assertEquals("Documents 300 B", text(rows.get(2)));
        assertEquals("Music 500 B", text(rows.get(3)));
        assertEquals("Stickers 400 B", text(rows.get(5)));
        assertEquals("Local cache 600 B", text(rows.get(6)));
        // Rows start checked, so clicking every row except 3 leaves only Music selected; only the
        // 500 B mp3 goes, although d.pdf shares its folder.
        for (int i : new int[]{0, 1, 2, 4, 5, 6}) {
            rows.get(i).performClick();
        }
        assertEquals("Cache was cleared: 500 B", clear(activity));
        assertFalse(music.exists());
        assertTrue(document.exists() && photo.exists());
        // The rows are fetched again because the list is rebuilt after clearing.
        rows = rows(activity);
        assertEquals("Documents 300 B", text(rows.get(2)));
        assertEquals("Music 0 B", text(rows.get(3)));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastSelectedRowStaysOnAndTotalAddsSelectedSizes() throws Exception {
        CleanerActivity activity = open();
        List<CheckBoxCell> rows = rows(activity);
        // Unchecking rows 1 to 6 leaves Photos as the only checked row.
        for (int i = 1; i < 7; i++) {
            rows.get(i).performClick();
        }
        assertFalse(checked(rows.get(1)));
        // Clicking the only checked row does not uncheck it.
        rows.get(0).performClick();
        assertTrue(checked(rows.get(0)));
        rows.get(1).performClick();
        assertTrue(checked(rows.get(1)));

        // Photos and Videos are selected: 1000 + 2000 = 3000 B, and 3000 / 1024 ≈ 2.93, shown as
        // 2.9 KB.
        assertEquals("Cache was cleared: 2.9 KB", clear(activity));
        assertFalse(photo.exists() || video.exists());
        rows = rows(activity);
        assertEquals("Photos 0 B", text(rows.get(0)));
        assertEquals("Videos 0 B", text(rows.get(1)));
        assertEquals("Documents 300 B", text(rows.get(2)));
    }

    @Test
    public void unmeasuredSizesHideTheirRows() throws Exception {
        CleanerActivity activity = Robolectric.buildActivity(CleanerActivity.class).setup().get();
        // refreshCacheViews is private, so it is called by reflection straight after the screen is
        // built, without waiting for any measurement.
        java.lang.reflect.Method refresh = CleanerActivity.class.getDeclaredMethod("refreshCacheViews");
        refresh.setAccessible(true);
        // Nothing measured yet: no rows and the list is hidden.
        cacheLayout(activity).setVisibility(View.VISIBLE);
        refresh.invoke(activity);
        assertTrue(rows(activity).isEmpty());
        assertEquals(View.GONE, cacheLayout(activity).getVisibility());

        // A size of zero still counts as measured and brings back only that category's row.
        java.lang.reflect.Field video = CleanerActivity.class.getDeclaredField("videoCacheSize");
        video.setAccessible(true);
        video.setLong(activity, 0L);
        refresh.invoke(activity);
        assertEquals(1, rows(activity).size());
        assertEquals("Videos 0 B", text(rows(activity).get(0)));
    }
}
