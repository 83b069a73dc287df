/*
 * Lists the media files in the app's download folder in the background, calling onLoadStart first
 * and handing the result to the listener, both on the UI thread. Each file ending in .mp4 or .mp3
 * is opened with MediaMetadataRetriever and turned into a VideoItem; videos also get a JPEG
 * thumbnail written to a private app folder. The list is sorted by VideoItem's own ordering. The
 * listener receives null, not an empty list, when the folder had to be created or holds no files.
 */
package com.evnevio.allsocical;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.telegram.messenger.MainUtils;

public class LocalVideoLoadTask extends AsyncTask<Void, Void, List<VideoItem>> {
    private LocalVideoListener listener;
    private Context context;

    public LocalVideoLoadTask(Context context, LocalVideoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private VideoItem buildVideoInfo(String fileTitle, String videoPath, MediaMetadataRetriever retriever, File videoFile) {
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // The bitrate is in bits per second, so "2048000" becomes "2000 kbps". A missing or
        // non-numeric value throws here, and scanDownloads skips the file.
        String videoRate = (Integer.parseInt(bitrate) / 1024) + " kbps";
        // Duration stays as the retriever's millisecond text.
        String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String videoFormat = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        String videoSize = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)) + "x" + (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        Date videoDate = new Date(videoFile.lastModified());
        String dateString = MainUtils.simpleDateFormat().format(videoDate);

        Bitmap thumbNail = retriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST); //unit in microseconds
        // A null frame still produces an empty thumbnail file and its path.
        String thumbPath = saveThumbnail(thumbNail, fileTitle);

        return new VideoItem(
                fileTitle,
                videoRate,
                dateString,
                videoDuration,
                videoFormat,
                videoSize,
                videoFile.length(),
                videoPath,
                thumbPath,
                VideoItem.MediaType.VIDEO
        );
    }

    private String saveThumbnail(Bitmap thumbnail, String fileName) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir returns the folder named app_thumbnail in the app's private storage, creating it
        // if needed.
        File directory = cw.getDir("thumbnail", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The extension is swapped, so "clip.mp4" becomes "clip.jpg", and each rescan overwrites
        // the same thumbnail.
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".jpg";
        // thumbnail file inside the directory
        File thumbnailFile = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(thumbnailFile);
            if (thumbnail != null)
                // Use the compress method on the BitMap object to write image to the OutputStream
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            // When the stream cannot be opened, the error is only logged and the path is still
            // returned.
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return directory.getPath() + File.separator + fileName;

    }

    private VideoItem buildAudioInfo(String fileTitle, String audioPath, MediaMetadataRetriever retriever, File audioFile) {
        // With a retriever, rate, duration and format are filled as in buildVideoInfo. Without
        // one, only the date and file length are known, and the rate is a single space.
        if(retriever!=null) {
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String audioRate = (Integer.parseInt(bitrate) / 1024) + " kbps";
            String audioDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String audioFormat = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            Date audioDate = new Date(audioFile.lastModified());
            String dateString = MainUtils.simpleDateFormat().format(audioDate);

            return new VideoItem(
                    fileTitle,
                    audioRate,
                    dateString,
                    audioDuration,
                    audioFormat,
                    "",
                    audioFile.length(),
                    audioPath,
                    "",
                    VideoItem.MediaType.AUDIO
            );
        }
        else{
            Date audioDate = new Date(audioFile.lastModified());
            String dateString = MainUtils.simpleDateFormat().format(audioDate);
            return new VideoItem(
                    fileTitle,
                    " ",
                    dateString,
                    "",
                    "",
                    "",
                    audioFile.length(),
                    audioPath,
                    "",
                    VideoItem.MediaType.AUDIO
            );
        }
    }

    private List<VideoItem> scanDownloads() {
        List<VideoItem> videoList = new ArrayList<>();
        // Before Android 11 the folder sits at the root of shared external storage; from API R it
        // moves into the app's own external files folder.
        String videoDir = String.valueOf(Environment.getExternalStorageDirectory())+ File.separator + "TeleVideosDownloaded";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
             videoDir = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "TeleVideosDownloaded";

        }
        File file = new File(videoDir);
        if (!file.exists()) {
            file.mkdirs();
            // A folder created just now is reported as null rather than as an empty list.
            return null;
        }
        File[] list = file.listFiles();
        if(list!=null&&list.length>0) {
            for (File video : list) {
                try {
                    String fileTitle = video.getName();
                    // A name without a dot throws here and is skipped by the outer catch. Any
                    // other extension is ignored below.
                    String extension = fileTitle.substring(fileTitle.lastIndexOf("."));
                    String videoPath = videoDir + File.separator + video.getName();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // Files the retriever cannot open, or whose metadata cannot be read, throw
                        // a RuntimeException that is dropped without logging; finally still
                        // releases the retriever.
                        retriever.setDataSource(videoPath);
                        if (extension.equals(".mp4")) {
                            VideoItem videoInfo = buildVideoInfo(fileTitle, videoPath, retriever, video);
                            if(videoInfo!=null) {
                                videoList.add(videoInfo);
                            }
                        } else if (extension.equals(".mp3")) {
                            VideoItem videoInfo = buildAudioInfo(fileTitle, videoPath, retriever, video);
                            if(videoInfo!=null) {
                                videoList.add(videoInfo);
                            }
                        }
                    } catch (RuntimeException e) {
                    } finally {
                        retriever.release();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // A sort failure is only logged, and the list is still returned.
                Collections.sort(videoList);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return videoList;
        }
        else{
            return null;
        }
    }

    @Override
    public List<VideoItem> doInBackground(Void... params) {
        return scanDownloads();
    }

    @Override
    public void onPostExecute(List<VideoItem> videos){
        listener.onLoadFinished(videos);
    }

    @Override
    public void onPreExecute() {

        listener.onLoadStart();
    }


    public interface LocalVideoListener {
        public void onLoadStart();
        public void onLoadFinished(List<VideoItem> videos);

    }
}
