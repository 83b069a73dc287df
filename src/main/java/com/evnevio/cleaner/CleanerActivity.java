/*
 * Shows a scan screen where a light image bounces over a shield image while the sizes of the app's
 * media cache folders are measured, then lists each measured category as a checkbox row and clears
 * the ones chosen. onCreate calls startScan when storage read access is already held, or once the
 * request for it is answered. Two seconds after onCreate, loadCacheSizes posts calculateCacheSizes
 * to the background queue. calculateCacheSizes fills the size fields there, then hands off to
 * onCacheSizesLoaded on the UI thread, which stops the animation and builds the rows. Clearing
 * runs performCacheClear on the same queue, re-measures each cleared folder, and returns to the UI
 * thread to report the total and rebuild the rows.
 */
package com.evnevio.cleaner;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.v1;
import org.telegram.ui.Cells.CheckBoxCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.n11;
import org.telegram.ui.r01;

import app.analytics.AnalyticsLogger;
import app.core.ads.AdsCloseListener;
import ixbezo.cucumbering.ui.screen.AdActivity2;

/**
 * The activity is its own click listener, but only for the back button; the category rows and the
 * clear row use method references instead.
 */
public class CleanerActivity extends AdActivity2 implements OnClickListener {

    /**
     * Receives messages 3 and 4 from the animator's end callback, which keeps the scan light
     * bouncing; it must exist before showScanViews posts to it.
     */
    private Handler animationHandler;
    ImageView scanLight;
    ImageView shield;
    private Button cleanButton;
    int accountId;
    ImageButton backButton;
    /**
     * Holds the most recently started pass, so onScanFinished can cancel it; each call to
     * animateScanLight replaces it.
     */
    private ObjectAnimator animator;
    /**
     * Created on the main thread in onCreate, so the progress ticks posted to it run there.
     */
    private Handler progressHandler;
    private Runnable progressRunnable;
    /**
     * Counts from 0 up to 100, one step per tick of the runnable built in startProgress.
     */
    protected int progress;
    LinearLayout cacheLayout;
    r01 resultDialog;
    // -1 means the size has not been measured yet
    private long localCacheSize = -1L;
    /**
     * Like localCacheSize, each of these is written on the background queue, by
     * calculateCacheSizes or performCacheClear, and read on the UI thread by buildCacheViews after
     * a runOnUIThread hand-off.
     */
    private long photoCacheSize = -1L;
    private long audioCacheSize = -1L;
    private long musicCacheSize = -1L;
    private long videoCacheSize = -1L;
    private long documentCacheSize = -1L;
    private long stickerCacheSize = -1L;


    /**
     * Runs one 900 ms linear pass of the light across the shield's measured height: from 0 to the
     * height when down is true, and back otherwise. The end callback posts the message that starts
     * the opposite pass, so the light bounces until onScanFinished breaks the loop.
     */
    private void animateScanLight(final boolean down) {
        if (scanLight != null) {
            scanLight.setEnabled(down);
            // With a shield measured at 600 px, a downward pass animates translationY from 0 to
            // 600 in 900 ms. Before layout the height is 0 and the light does not move.
            int shieldHeight = shield.getMeasuredHeight();
            if (down) {
                animator = ObjectAnimator.ofFloat(scanLight, "TranslationY", 0, shieldHeight);
            } else {
                animator = ObjectAnimator.ofFloat(scanLight, "TranslationY", shieldHeight, 0);
            }

            animator.setDuration(900L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animator) {

                }

                @Override
                public void onAnimationEnd(final Animator animator) {
                    // Message 3 moves the light back up, 4 moves it down again
                    animationHandler.sendEmptyMessage(down ? 3 : 4);
                }

                @Override
                public void onAnimationCancel(final Animator animator) {

                }

                @Override
                public void onAnimationRepeat(final Animator animator) {
                }
            });
            animator.start();
        }
    }


    /**
     * Starts the bounce loop, reached from StartScanRunnable; the loop always begins with a
     * downward pass through animateScanLight(true).
     */
    private void startScanAnimation(final boolean down) {
        int shieldHeight = shield.getMeasuredHeight();
        if (down) {
            animator = ObjectAnimator.ofFloat(scanLight, "TranslationY", 0, shieldHeight);
        } else {
            animator = ObjectAnimator.ofFloat(scanLight, "TranslationY", shieldHeight, 0);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(down ? 500L : 400L);
        animateScanLight(true);
    }


    /**
     * Posted by showScanViews with a 500 ms delay, so the first pass begins half a second after
     * the scan views become visible.
     */
    class StartScanRunnable implements Runnable {

        final CleanerActivity activity;

        StartScanRunnable(CleanerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.startScanAnimation(true);
        }
    }

    /**
     * Built in onCreate with no Looper argument, so it is bound to the main thread and
     * handleMessage starts animators there.
     */
    class AnimationHandler extends Handler {

        final CleanerActivity activity;

        AnimationHandler(final CleanerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // 3 arrives after a downward pass and starts an upward one; 4 does the reverse. Any
            // other value is ignored.
            switch (msg.what) {
                case 3:
                    activity.animateScanLight(false);
                    break;

                case 4:
                    activity.animateScanLight(true);
                    break;
            }
        }

    }
    /**
     * Read from the background queue: getDirectorySize returns 0 while it is set, and
     * calculateCacheSizes stops after whichever folder it has just measured.
     */
    private volatile boolean cancelled;

    /**
     * The folder walks run on the global queue so that large caches do not block the UI thread.
     */
    private void loadCacheSizes() {
        MessagesStorage.getInstance(accountId).getDatabaseSize();
        Utilities.globalQueue.postRunnable(() -> {
            calculateCacheSizes();
        });
    }

    /**
     * The slot index ties each entry to a size field: 0 photo, 1 video, 2 document, 3 music, 4
     * audio, 5 sticker, 6 local cache. A slot is null when its size was still -1 at the time the
     * rows were built.
     */
    private n11.b[] categories = new n11.b[7];

    /**
     * The animator must be cancelled before the messages are removed. ObjectAnimator.cancel calls
     * onAnimationEnd, which posts the next 3 or 4, and the removal that follows discards that
     * message.
     */
    private void onScanFinished() {
        if (animator != null) {
            animator.cancel();
        }
        if (animationHandler != null) {
            animationHandler.removeMessages(4);
            animationHandler.removeMessages(3);
        }

        scanLight.setVisibility(View.INVISIBLE);
        shield.setVisibility(View.INVISIBLE);
        cleanButton.setVisibility(View.INVISIBLE);
        cacheLayout.setVisibility(View.VISIBLE);
        cleanButton.setText(LocaleController.getString("ClearTelegramCache", R.string.ClearTelegramCache));
        cleanButton.setEnabled(true);
    }


    /**
     * Starts true and becomes false in onCacheSizesLoaded; the progress runnable stops
     * rescheduling itself once it sees false.
     */
    private boolean scanning = true;

    /**
     * Returns 0 for a null argument, when cancelled is set, or for a path that is neither a
     * directory nor a file, such as a missing folder. Directories are summed by
     * Utilities.getDirSize with the given type filter, and a plain file of 4096 bytes yields 4096.
     */
    private long getDirectorySize(File dir, int type) {
        if (dir != null) {
            Log.d("dir1", dir.getAbsolutePath());
        }
        long size = 0;
        if (dir != null && !cancelled) {
            if (dir.isDirectory()) {
                size = Utilities.getDirSize(dir.getAbsolutePath(), type, false);

            } else if (dir.isFile()) {
                size += dir.length();
            }
        }
        return size;
    }

    /**
     * Runs on the UI thread, posted at the end of calculateCacheSizes. A cancelled measurement
     * returns early and never reaches it.
     */
    private void onCacheSizesLoaded() {
        scanning = false;
        onScanFinished();
        buildCacheViews();
    }

    /**
     * The v1 instance created here is the one performCacheClear passes on to onCacheCleared, which
     * dismisses it.
     */
    private void clearSelectedCache() {
        v1 progressDialog = new v1(this, 3);
        progressDialog.z0(false);
        progressDialog.N0(500l);
        AnalyticsLogger.logEvent("Start_Clean");
        Utilities.globalQueue.postRunnable(() -> performCacheClear(progressDialog));
    }

    /**
     * Appends rows to cacheLayout without removing existing ones, so a rebuild must go through
     * refreshCacheViews. Each slot whose size is 0 or more gets an entry holding its size and
     * color key, plus a checkbox row tagged with its index.
     */
    private void buildCacheViews() {
        cacheLayout.setOrientation(LinearLayout.VERTICAL);
        n11 categoryView = new n11(context);
        cacheLayout.addView(categoryView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 16));

        // Counts the rows added. If no size was measured the count stays 0, and the whole layout
        // is hidden instead of showing an empty clear row.
        int count = 0;
        // Keeps the last row created so that its divider can be turned off after the loop.
        CheckBoxCell checkBoxCell = null;
        for (int a = 0; a < 7; a++) {
            long size;
            String txt;
            String colorKey;
            if (a == 0) {
                size = photoCacheSize;
                txt = LocaleController.getString("LocalPhotoCache", R.string.LocalPhotoCache);
                colorKey = "statisticChartLine_blue";
            } else if (a == 1) {
                size = videoCacheSize;
                txt = LocaleController.getString("LocalVideoCache", R.string.LocalVideoCache);
                colorKey = "statisticChartLine_golden";
            } else if (a == 2) {
                size = documentCacheSize;
                txt = LocaleController.getString("LocalDocumentCache", R.string.LocalDocumentCache);
                colorKey = "statisticChartLine_green";
            } else if (a == 3) {
                size = musicCacheSize;
                txt = LocaleController.getString("LocalMusicCache", R.string.LocalMusicCache);
                colorKey = "statisticChartLine_indigo";
            } else if (a == 4) {
                size = audioCacheSize;
                txt = LocaleController.getString("LocalAudioCache", R.string.LocalAudioCache);
                colorKey = "statisticChartLine_red";
            } else if (a == 5) {
                size = stickerCacheSize;
                txt = LocaleController.getString("AnimatedStickers", R.string.AnimatedStickers);
                colorKey = "statisticChartLine_lightgreen";
            } else if (a == 6) {
                size = localCacheSize;
                txt = LocaleController.getString("LocalCache", R.string.LocalCache);
                colorKey = "statisticChartLine_lightblue";
            } else {
                continue;
            }
            // Only -1 means unmeasured, so an empty folder measured at 0 still gets a row. For
            // example, if only localCacheSize and photoCacheSize were measured, count ends at 2
            // and slots 1 to 5 are null.
            if (size >= 0) {
                count++;
                categories[a] = new n11.b(categoryView);
                categories[a].e = size;
                categories[a].a = colorKey;

                checkBoxCell = new CheckBoxCell(this, 4, 21);
                // onCategoryClick reads this tag back as the Integer index into categories.
                checkBoxCell.setTag(a);
                checkBoxCell.setBackgroundDrawable(Theme.getSelectorDrawable(false));
                cacheLayout.addView(checkBoxCell, LayoutHelper.createLinear(-1, 50));
                checkBoxCell.setText(txt, AndroidUtilities.formatFileSize(size), true, true);
                checkBoxCell.setTextColor(Theme.getColor("dialogTextBlack"));
                checkBoxCell.setCheckBoxColor(colorKey, "windowBackgroundWhiteGrayIcon", "checkboxCheck");
                checkBoxCell.setOnClickListener(this::onCategoryClick);
            } else {
                categories[a] = null;
            }
        }
        if (checkBoxCell != null) {
            checkBoxCell.setNeedDivider(false);
        }

        // The whole array is passed, null slots included.
        categoryView.setData(categories);

        BottomSheet.BottomSheetCell detailSettingsCell = new BottomSheet.BottomSheetCell(this, 2);
        detailSettingsCell.setTextAndIcon(LocaleController.getString("ClearMediaCache", R.string.ClearMediaCache), 0);
        // The click is bound to the cell's text view, not to the cell itself.
        detailSettingsCell.getTextView().setOnClickListener(this::onClearButtonClick);
        if (count > 0) {
            cacheLayout.addView(detailSettingsCell, LayoutHelper.createLinear(-1, 50));
        } else {
            cacheLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the folders in a fixed order and checks cancelled after each one. A cancel leaves
     * the remaining fields at -1 and skips the hand-off to the UI thread.
     */
    private void calculateCacheSizes() {
        File dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE);
        localCacheSize = getDirectorySize(dir, 0);
        if (cancelled) {
            return;
        }

        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_IMAGE);
        photoCacheSize = getDirectorySize(dir, 0);
        if (cancelled) {
            return;
        }

        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO);
        videoCacheSize = getDirectorySize(dir, 0);
        if (cancelled) {
            return;
        }

        // The document folder is measured twice, with filter 1 for documentCacheSize and filter 2
        // for musicCacheSize; performCacheClear uses the same pairs.
        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
        documentCacheSize = getDirectorySize(dir, 1);
        if (cancelled) {
            return;
        }

        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
        musicCacheSize = getDirectorySize(dir, 2);
        if (cancelled) {
            return;
        }

        // The sticker size comes from the acache subfolder inside the cache folder.
        dir = new File(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE), "acache");
        stickerCacheSize = getDirectorySize(dir, 0);
        if (cancelled) {
            return;
        }

        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_AUDIO);
        audioCacheSize = getDirectorySize(dir, 0);

        // On KitKat and later, the first root directory is the default. It is replaced by the
        // first root whose absolute path starts with SharedConfig.storageCacheDir, when that
        // setting is non-empty.
        File path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayList<File> storageDirs = AndroidUtilities.getRootDirs();
            path = storageDirs.get(0);
            String storageKey = path.getAbsolutePath();
            if (!TextUtils.isEmpty(SharedConfig.storageCacheDir)) {
                for (int a = 0, count = storageDirs.size(); a < count; a++) {
                    File file = storageDirs.get(a);
                    String key = file.getAbsolutePath();
                    if (key.startsWith(SharedConfig.storageCacheDir)) {
                        path = file;
                        break;
                    }
                }
            }
        } else {
            path = new File(SharedConfig.storageCacheDir);
        }
        long availableSpace = -1;
        long totalSpace = -1;
        // Any exception from StatFs is logged, and both space values stay at -1.
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            // From API 18 the long getters are used. Before that, the int results are promoted to
            // long when multiplied by the long blockSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
            } else {
                blockSize = stat.getBlockSize();
            }
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                availableBlocks = stat.getAvailableBlocks();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // For example, 1,000,000 blocks of 4096 bytes give a totalSpace of 4,096,000,000
                // bytes.
                totalSpace = stat.getBlockCountLong() * blockSize;
            } else {
                totalSpace = stat.getBlockCount() * blockSize;
            }
            availableSpace = availableBlocks * blockSize;
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Moves back to the UI thread, where the views may be touched.
        AndroidUtilities.runOnUIThread(this::onCacheSizesLoaded);
    }

    /**
     * Runs on the UI thread. hasMemory is set only when the image, cache or sticker folder was
     * cleared, and it triggers ImageLoader.clearMemory.
     */
    private void onCacheCleared(boolean hasMemory, v1 progressDialog, long totalSize) {

        if (hasMemory) {
            ImageLoader.getInstance().clearMemory();
        }
        // An exception from dismiss is logged, so the result dialog is still shown.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }

        // totalSize is the sum of the sizes recorded before clearing. With photos at 120 MB and
        // video at 30 MB selected, the message reports 150 MB.
        String msg = LocaleController.formatString("CacheWasCleared", R.string.CacheWasCleared, AndroidUtilities.formatFileSize(totalSize));
        resultDialog = new r01(this, msg, "OK", "", 1);
        resultDialog.show();
        // Rebuilds the rows so that they show the sizes re-measured in performCacheClear.
        refreshCacheViews();
    }

    /**
     * Runs on the background queue. For each non-null slot whose entry's c flag is true, it adds
     * the slot's recorded size to the total, maps the index to a folder and filter, clears that
     * folder, and stores a fresh measurement in the matching size field.
     */
    private void performCacheClear(v1 progressDialog) {
        boolean hasMemory = false;
        long totalSize = 0;
        int type;
        int cacheType;
        for (int a = 0; a < 7; a++) {
            if (categories[a] == null || !categories[a].c) {
                continue;
            }
            // Reset on each pass so that values from the previous slot do not carry over; type
            // stays -1 only when no index branch matches.
            type = -1;
            cacheType = 0;
            if (a == 0) {
                totalSize += photoCacheSize;
                type = FileLoader.MEDIA_DIR_IMAGE;
            } else if (a == 1) {
                totalSize += videoCacheSize;
                type = FileLoader.MEDIA_DIR_VIDEO;
            } else if (a == 2) {
                totalSize += documentCacheSize;
                type = FileLoader.MEDIA_DIR_DOCUMENT;
                cacheType = 1;
            } else if (a == 3) {
                totalSize += musicCacheSize;
                type = FileLoader.MEDIA_DIR_DOCUMENT;
                cacheType = 2;
            } else if (a == 4) {
                totalSize += audioCacheSize;
                type = FileLoader.MEDIA_DIR_AUDIO;
            } else if (a == 5) {
                totalSize += stickerCacheSize;
                // 100 is used only inside this method, as a marker for the acache subfolder, which
                // has no folder constant of its own here.
                type = 100;
            } else if (a == 6) {
                totalSize += localCacheSize;
                type = FileLoader.MEDIA_DIR_CACHE;
            }
            if (type != -1) {
                File dir = null;
                if (type == 100) {
                    dir = new File(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE), "acache");
                } else {
                    dir = FileLoader.checkDirectory(type);
                }
                if (dir != null) {
                    Utilities.clearDir(dir.getAbsolutePath(), cacheType, Long.MAX_VALUE, false);
                }
                // Only image, cache and sticker folders affect the in-memory image cache
                if (type == FileLoader.MEDIA_DIR_CACHE) {
                    dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE);
                    localCacheSize = getDirectorySize(dir, cacheType);
                    hasMemory = true;
                } else if (type == FileLoader.MEDIA_DIR_AUDIO) {
                    dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_AUDIO);
                    audioCacheSize = getDirectorySize(dir, cacheType);
                } else if (type == FileLoader.MEDIA_DIR_DOCUMENT) {
                    // Slots 2 and 3 both map to the document folder; cacheType is what tells their
                    // sizes apart.
                    if (cacheType == 1) {
                        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
                        documentCacheSize = getDirectorySize(dir, cacheType);
                    } else {
                        dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_DOCUMENT);
                        musicCacheSize = getDirectorySize(dir, cacheType);
                    }
                } else if (type == FileLoader.MEDIA_DIR_IMAGE) {
                    dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_IMAGE);
                    photoCacheSize = getDirectorySize(dir, cacheType);
                    hasMemory = true;
                } else if (type == FileLoader.MEDIA_DIR_VIDEO) {
                    dir = FileLoader.checkDirectory(FileLoader.MEDIA_DIR_VIDEO);
                    videoCacheSize = getDirectorySize(dir, cacheType);
                } else if (type == 100) {
                    dir = new File(FileLoader.checkDirectory(FileLoader.MEDIA_DIR_CACHE), "acache");
                    stickerCacheSize = getDirectorySize(dir, cacheType);
                    hasMemory = true;
                }
            }
        }
        long availableSpace = -1;
        long totalSpace = -1;
        // Here the space figures are read for the data directory, not for the storage root picked
        // in calculateCacheSizes.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
        } else {
            blockSize = stat.getBlockSize();
        }
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            availableBlocks = stat.getAvailableBlocks();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalSpace = stat.getBlockCountLong() * blockSize;
        } else {
            totalSpace = stat.getBlockCount() * blockSize;
        }
        availableSpace = availableBlocks * blockSize;
        // Copied into final locals so the lambda posted to the UI thread can capture them.
        boolean finalHasMemory = hasMemory;
        long finalTotalSize = totalSize;
        AndroidUtilities.runOnUIThread(() -> onCacheCleared(finalHasMemory, progressDialog, finalTotalSize));
    }


    /**
     * Counts the entries whose c flag is true, then toggles the tapped row by passing the inverse
     * of its c to the entry's a method and showing the new c on the checkbox. For example, with
     * slots 0 and 6 checked, tapping 6 unchecks it; tapping 0 after that finds a count of 1 and
     * shakes the checkbox instead.
     */
    private void onCategoryClick(View view) {
        int count = 0;
        for (int a = 0; a < categories.length; a++) {
            if (categories[a] != null && (categories[a].c)) {
                count++;
            }
        }
        CheckBoxCell cell = (CheckBoxCell) view;
        int num = (Integer) cell.getTag();
        // At least one category has to stay selected
        if (count == 1 && categories[num].c) {
            AndroidUtilities.shakeView(cell.getCheckBoxView(), 2, 0);
            return;
        }
        categories[num].a(!categories[num].c);
        cell.setChecked(categories[num].c, true);
    }

    /**
     * Bound as a method reference in buildCacheViews; it starts the clear with the current
     * selection.
     */
    private void onClearButtonClick(View view) {
        clearSelectedCache();
    }

    /**
     * Posts a tick every 60 ms. Starting from 0, progress reaches 100 after 100 ticks, about six
     * seconds, and the tick that sees 100 calls onScanFinished. Ticking stops once scanning is
     * false.
     */
    private void startProgress() {

        progressRunnable = new Runnable() {
            @Override
            public void run() {

                if (progress < 100) {
                    progress++;
                }

                if (progress > 100 || !scanning) {
                    progressHandler.removeCallbacks(progressRunnable);
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress == 100) {
                                onScanFinished();
                            }
                        }
                    });
                }
                progressHandler.postDelayed(this, 60);
            }
        };
        // A delay of 0 queues the first tick at once; later ticks reschedule themselves from
        // inside run.
        progressHandler.postDelayed(progressRunnable, 0);
    }

    @Override
    public void onClick(final View v) {
        // Only the back button is registered with this listener, so other ids fall through
        // unhandled.
        switch (v.getId()) {
            case R.id.imageButtonBack:
                onBackPressed();
                break;
        }
    }

    /**
     * The close callback of showAds only logs an event. finish is called right after showAds
     * returns, without waiting for that callback.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showAds(new AdsCloseListener() {
            @Override
            public void onAdClosed(boolean isShowAds) {
                AnalyticsLogger.logEvent("ShowFull_OnClean");
            }
        });
        finish();
    }

    /**
     * The order matters: animationHandler, progressHandler and the views must be assigned before
     * startScan, because showScanViews and startProgress use them right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner);
        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);
        AnalyticsLogger.logEvent("Start Clean Activity");
        animationHandler = new AnimationHandler(this);
        accountId = UserConfig.selectedAccount;
        scanLight = findViewById(R.id.iv_scan_light);
        shield = findViewById(R.id.iv_shield);
        progressHandler = new Handler();
        cleanButton = findViewById(R.id.do_junk_clean);
        // Stays disabled while scanning; onScanFinished enables it and sets its final text.
        cleanButton.setEnabled(false);

        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        cacheLayout = findViewById(R.id.cacheLayout);
        cleanButton.setText(R.string.scanning);


        // Runtime permission checks apply from API 23. Earlier versions start the scan directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setCancelable(false);
                alertBuilder.setTitle("Phone Security");
                alertBuilder.setMessage(getResources().getString(R.string.allow_access_to_storage));
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 101 is the value matched in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(CleanerActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                    }
                });
                alertBuilder.show();
            } else {
                startScan();
            }
        } else {
            startScan();
        }

        // The measurement starts two seconds after onCreate, whether or not the permission dialog
        // has been answered.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCacheSizes();
            }
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scan starts once the storage request is answered, as it does when access was given.
        if (requestCode == 101) startScan();
    }

    /**
     * Shows the scan views and starts the progress ticker; it is reached either from onCreate or
     * from the permission result.
     */
    private void startScan() {
        showScanViews();
        startProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The 500 ms delay before StartScanRunnable means the first pass starts half a second after
     * the light and shield are made visible.
     */
    private void showScanViews() {
        scanLight.setVisibility(View.VISIBLE);
        shield.setVisibility(View.VISIBLE);
        cacheLayout.setVisibility(View.GONE);
        animationHandler.postDelayed(new StartScanRunnable(this), 500);
    }

    /**
     * Clears all rows first, because buildCacheViews only appends.
     */
    private void refreshCacheViews() {
        cacheLayout.removeAllViews();
        buildCacheViews();
    }
}
