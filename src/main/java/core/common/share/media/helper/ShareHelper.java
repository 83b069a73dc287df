package core.common.share.media.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.update.media.MediaType;

/**
 * Shares a local file with other apps through a send intent. The file is handed on as a content
 * address of the app's FileProvider (authority: package name + ".fileprovider").
 */
public class ShareHelper {
    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper from(Activity activity) {
        return new ShareHelper(activity);
    }

    public void share(MediaType mediaType, String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(mediaType));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    static String mimeType(MediaType mediaType) {
        switch (mediaType) {
            case TEXT:
                return "text/plain";
            case HTML:
                return "text/html";
            default:
                return mediaType.name().toLowerCase() + "/*";
        }
    }
}
