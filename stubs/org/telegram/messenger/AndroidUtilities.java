// Stand-in for the host messenger's Android helpers: sizes, storage roots, UI thread and a shake.
package org.telegram.messenger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers that read ApplicationLoader.applicationContext, so that context must be set
 * before dp, getRootDirs or shakeView runs.
 */
public class AndroidUtilities {

    public static int dp(float value) {
        return (int) Math.ceil(value * ApplicationLoader.applicationContext.getResources().getDisplayMetrics().density);
    }

    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", size / 1024.0f / 1024.0f);
        }
        return String.format(Locale.US, "%.1f GB", size / 1024.0f / 1024.0f / 1024.0f);
    }

    /** The roots of the storage volumes the app can write to, primary first. */
    public static ArrayList<File> getRootDirs() {
        ArrayList<File> result = new ArrayList<>();
        Context context = ApplicationLoader.applicationContext;
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    int idx = path.indexOf("/Android");
                    result.add(idx > 0 ? new File(path.substring(0, idx)) : dir);
                }
            }
        }
        if (result.isEmpty()) {
            result.add(Environment.getExternalStorageDirectory());
        }
        return result;
    }

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Shakes the view sideways by x dp. */
    public static void shakeView(View view, float x, int num) {
        // num is ignored here and the shake is one fixed 300 ms animation, whereas the host's
        // version uses num to count its repeated steps.
        float d = dp(x);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0, d, -d, d, -d, 0);
        animator.setDuration(300);
        animator.start();
    }
}
