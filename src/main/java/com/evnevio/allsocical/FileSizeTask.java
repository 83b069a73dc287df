/*
 * Looks up a remote file's size in the background from its Content-Length header. It hands a short
 * text such as 1.91MB, or null on failure, to the listener on the UI thread.
 */
package com.evnevio.allsocical;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public class FileSizeTask extends AsyncTask<String, Void, String> {
    private FileSizeListener listener;
    public FileSizeTask(FileSizeListener listener){
        this.listener = listener;
    }
    @SuppressLint("DefaultLocale")
    private String formatSize(float size) {
        // Example: 2,000,000 bytes gives 1953.1 after one division, above 1024, so it prints
        // 1.91MB. 500,000 bytes gives 488.3, so it prints 500.00kB. The decimal separator follows
        // the device locale.
        if(size/1024>1024){
            return String.format("%.2f", size/1024/1024) + "MB";
        }
        else{
            return String.format("%.2f", size/1000) + "kB";
        }
    }

    private String fetchSize(String videoUrl) {
        int fileSize = -1;
        try {
            URL url = new URL(videoUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();
            fileSize = urlConnection.getContentLength();
            return formatSize(fileSize);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // null, not an empty string, signals that opening or reading the connection failed.
        return null;
    }


    @Override
    public String doInBackground(String... params) {
        return fetchSize(params[0]);
    }

    @Override
    public void onPostExecute(String size){
        listener.onSizeReady(size);
    }


    public interface FileSizeListener {
        public void onSizeReady(String size);
    }
}
