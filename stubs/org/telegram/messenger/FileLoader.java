// Stand-in for the host messenger's file loader: hands out its media folders under the app's storage.
package org.telegram.messenger;

import android.content.Context;

import java.io.File;

public class FileLoader {

    public static final int MEDIA_DIR_IMAGE = 0;
    public static final int MEDIA_DIR_AUDIO = 1;
    public static final int MEDIA_DIR_VIDEO = 2;
    public static final int MEDIA_DIR_DOCUMENT = 3;
    public static final int MEDIA_DIR_CACHE = 4;

    /** The folder of a media type, created when missing; null for an unknown type. */
    public static File checkDirectory(int type) {
        Context context = ApplicationLoader.applicationContext;
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir;
        switch (type) {
            case MEDIA_DIR_IMAGE: dir = new File(root, "Images"); break;
            case MEDIA_DIR_AUDIO: dir = new File(root, "Audio"); break;
            case MEDIA_DIR_VIDEO: dir = new File(root, "Video"); break;
            case MEDIA_DIR_DOCUMENT: dir = new File(root, "Documents"); break;
            case MEDIA_DIR_CACHE: dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(); break;
            default: return null;
        }
        dir.mkdirs();
        return dir;
    }
}
