// Stand-in for the host messenger's utilities: a background queue and folder measuring/clearing.
package org.telegram.messenger;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Utilities {

    public static final Queue globalQueue = new Queue();

    /** Runs posted work one after another on a background thread. */
    public static class Queue {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void postRunnable(Runnable runnable) {
            executor.execute(runnable);
        }
    }

    private static final String[] MUSIC_EXTENSIONS = {"mp3", "m4a", "aac", "flac", "ogg", "opus", "wav", "wma"};

    /** docType 0 takes every file, 1 files that are not music, 2 music files. */
    private static boolean matches(File file, int docType) {
        if (docType == 0) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.US);
        boolean music = false;
        for (String ext : MUSIC_EXTENSIONS) {
            music |= name.endsWith("." + ext);
        }
        return docType == 2 ? music : !music;
    }

    /** Total length of the matching files in path; subfolders are walked when subdirs is set. */
    public static long getDirSize(String path, int docType, boolean subdirs) {
        File[] files = new File(path).listFiles();
        long size = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += subdirs ? getDirSize(file.getAbsolutePath(), docType, true) : 0;
                } else if (matches(file, docType)) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    /** Deletes the matching files in path last modified at or before time. */
    public static void clearDir(String path, int docType, long time, boolean subdirs) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (subdirs) {
                        clearDir(file.getAbsolutePath(), docType, time, true);
                    }
                } else if (matches(file, docType) && file.lastModified() <= time) {
                    file.delete();
                }
            }
        }
    }
}
