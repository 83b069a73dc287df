/*
 * Lists the device's local videos in a two-column grid and lets the user play, share or delete
 * each one from a popup menu. onCreate sets up the views and then checks storage permissions. Only
 * when both are held does loadVideos run LocalVideoLoadTask in the background and rebuild the
 * adapter over the shared videos list. Missing permissions lead to the system request (code 10101)
 * or to a dialog that retries or opens the app's settings page, and onRequestPermissionsResult
 * re-runs the same checks. Deleting goes through a confirm dialog, removes the file and the
 * adapter row, and notifies the media scanner.
 */
package com.evnevio.allsocical;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ads.AdsCloseListener;
import app.storage.AppUtils;
import core.common.share.media.helper.ShareHelper;
import app.update.media.MediaType;
import com.evnevio.allsocical.videoplayer.SimpleVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.screen.AdActivity2;

public class VideoFolder extends AdActivity2  implements View.OnClickListener {
    /**
     * Both storage permissions are needed, and every check and request uses this pair.
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private ImageButton backButton;

    RecyclerView recyclerView;
    /**
     * Shared by every adapter that loadVideos creates. It is cleared and refilled in place, and
     * popup menu positions index into it.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    RecyclerView.LayoutManager layoutManager;
    public VideoAdapter adapter;

    TextView emptyText;
    ProgressBar progressBar;
    PopupMenu popupMenu;
    /**
     * Kept as fields so onPause can dismiss the open dialog.
     */
    androidx.appcompat.app.AlertDialog.Builder dialogBuilder;
    androidx.appcompat.app.AlertDialog dialog;

    /**
     * Opens the system details page for this package, where the user can grant permissions by
     * hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Must run before checkPermissions, which touches emptyText and, through loadVideos,
     * progressBar.
     */
    private void initViews() {
        emptyText = findViewById(R.id.textNoItems);
        recyclerView = findViewById(R.id.recycler_view1);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        emptyText.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
    }

    private void checkPermissions() {
        if (AppUtils.hasPermissions(this, permissions)) {
            loadVideos();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Permission denied!");
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // When AppUtils reports that permissions can't be requested, a retry dialog is shown
        // instead of the system prompt.
        if (!AppUtils.canRequestPermissions(this, permissions)) {
            showPermissionDialog(false);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 10101);
        }
    }

    /**
     * settings picks the action of the negative button: true opens the app settings page, false
     * asks for the permissions again with the same request code. The positive button is labelled
     * cancel and only closes the dialog. On Lollipop and later the Material alert theme is used.
     */
    private void showPermissionDialog(final boolean settings) {
        String text = getString(R.string.try_again);
        if (settings)
            text = getString(R.string.go_setting);
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new AlertDialog.Builder(VideoFolder.this, android.R.style.Theme_Material_Dialog_Alert) :
                new AlertDialog.Builder(VideoFolder.this);
        builder.setTitle("Permission denied!")
                .setMessage("This app need permission to run. Try again?")
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //User press Cancel!
                    }
                })
                .setNegativeButton(text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (settings)
                            openAppSettings();
                        else
                            ActivityCompat.requestPermissions(VideoFolder.this, permissions, 10101);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The delete runs only on yes. On success the row is removed and the empty label shows once
     * the adapter has no items left; on failure only a toast appears. The toast title is the text
     * after the last '/', so "/sdcard/Movies/clip.mp4" shows "clip.mp4". The dialog is created
     * even for a null item but shown only for a non-null one.
     */
    public void confirmDelete(VideoItem videoItem, int position) {
        dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(VideoFolder.this);
        dialogBuilder.setMessage(getResources().getString(R.string.delet1));
        dialogBuilder.setPositiveButton(getString(R.string.confirm_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean deleted = deleteVideoFile(videoItem.getPath());
                        String videoTitle = videoItem.getPath().substring(videoItem.getPath().lastIndexOf("/") + 1);
                        if (deleted) {
                            adapter.removeVideo(videoItem);
                            Toast.makeText(VideoFolder.this, "Deleted: " + videoTitle, Toast.LENGTH_SHORT).show();
                            if (adapter.getItemCount() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(VideoFolder.this, "Cannot delete file: " + videoTitle, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        dialogBuilder.setNegativeButton(getString(R.string.confirm_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int
                            which) {
                    }
                });
        dialog = dialogBuilder.create();
        if (videoItem != null) {
            dialog.show();
        }
    }

    /**
     * Returns false without touching anything when the file is missing. Otherwise it makes the
     * file writable for all users, deletes it, and sends the scan broadcast whether or not the
     * delete worked. The result reports only the delete.
     */
    public Boolean deleteVideoFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.setWritable(true, false);
            Boolean deleted = file.delete();
            // scan to let the media scanner know the file has been deleted
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return deleted;
        } else {
            return false;
        }
    }

    public void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        // The label text is reset from "Permission denied!" to "No Item" and hidden while loading.
        emptyText.setText("No Item");
        emptyText.setVisibility(View.GONE);
        // The listener runs on completion, and onLoadStart does nothing.
        LocalVideoLoadTask videoLoader = new LocalVideoLoadTask(this, new LocalVideoLoadTask.LocalVideoListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadFinished(List<VideoItem> listVideo) {
                progressBar.setVisibility(View.GONE);
                if (listVideo != null) {
                    // videos is emptied in place rather than replaced, so any earlier adapter sees
                    // the same list object.
                    videos.removeAll(videos);
                    if (videos != null && listVideo.size() > 0)
                        videos.addAll(listVideo);
                    // INVISIBLE keeps the label's layout space when items exist.
                    if (videos.size() > 0)
                        emptyText.setVisibility(View.INVISIBLE);
                    else
                        emptyText.setVisibility(View.VISIBLE);
                    // Each load creates a new adapter. Only onChoiceView is used, and it opens the
                    // item menu at the tapped view.
                    adapter = new VideoAdapter(getApplicationContext(), videos);
                    adapter.setClickListener(new DownloadOptionListener() {
                        @Override
                        public void onChoiceView(int position, View view) {
                            showItemMenu(position, view);
                        }

                        @Override
                        public void onChoice(int position) {
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else
                    emptyText.setVisibility(View.VISIBLE);
            }
        });
        // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks rather than waiting in
        // the serial queue.
        videoLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Uri mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String packageName = getPackageName();
    }

    /**
     * The menu holds delete, share and play. Each reads the video at position from videos when the
     * item is picked.
     */
    public void showItemMenu(final int position, View view) {
        popupMenu = new PopupMenu(VideoFolder.this, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        // position indexes into videos, so the list must not have been reloaded
                        // since the menu opened.
                        VideoItem videoItem = videos.get(position);
                        confirmDelete(videoItem, position);
                        break;
                    case R.id.share:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        String path = videos.get(position).getPath();
                        // Sharing hands the file path to ShareHelper as a video.
                        ShareHelper.from(VideoFolder.this).share(MediaType.VIDEO, path);
                        break;
                    case R.id.play:
                        // Plays in SimpleVideoPlayer, passing the path under the "video" extra.
                        Intent i = new Intent(VideoFolder.this, SimpleVideoPlayer.class);
                        i.putExtra("video", videos.get(position).getPath());
                        startActivity(i);
                        break;
                }
                // Returning false leaves the click unconsumed after the action has run.
                return false;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onBackPressed() {
        // finish runs only in the ad's close callback, whatever isSuccess reports.
        app.showAds(new AdsCloseListener() {
            @Override
            public void onAdClosed(boolean isSuccess) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageButtonBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_folder);

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);

        initViews();
        checkPermissions();
    }

    @Override
    public void onPause() {
        // Dismissing the popup and dialog here keeps them from staying open while the screen is
        // paused.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The parameters are not used: the class's own permissions array is checked again,
        // qualified because the parameter shadows it. The first branch shows the retry dialog and
        // the second the settings dialog; only when neither applies are videos loaded.
        if (!AppUtils.canRequestPermissions(this, VideoFolder.permissions)) {
            progressBar.setVisibility(View.GONE);
            showPermissionDialog(false);
            return;
        } else if (!AppUtils.hasPermissions(this, VideoFolder.permissions)) {
            progressBar.setVisibility(View.GONE);
            showPermissionDialog(true);
            return;
        } else {
            loadVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
