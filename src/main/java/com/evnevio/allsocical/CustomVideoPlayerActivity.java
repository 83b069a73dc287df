/*
 * Plays one video or audio source, passed as the "video" extra, in an AndExoPlayerView that can
 * show over the lock screen and wake the display. onCreate tidies the path and hands it to the
 * player. For .mp3 sources it shrinks the player to 150 dp and fills the space with a light-themed
 * native ad. The close button and back both leave through onBackPressed.
 */
package com.evnevio.allsocical;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.core.ads.AdsCloseListener;
import com.evnevio.videos.potyvideo.library.AndExoPlayerView;
import com.evnevio.videos.potyvideo.library.globalEnums.EnumAspectRatio;
import com.evnevio.videos.potyvideo.library.globalEnums.EnumResizeMode;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.banner.NativeBannerAd;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

public class CustomVideoPlayerActivity extends AdActivity2 {

    ImageView closeButton;
    AndExoPlayerView playerView;
    String videoUrl;
    NativeBannerAd adView;

    public CustomVideoPlayerActivity() {
    }

    /**
     * finish is called right after the ad request, not from the close callback, which is left
     * empty.
     */
    @Override
    public void onBackPressed() {
        app.showAds(new AdsCloseListener() {
            @Override
            public void onAdClosed(boolean isSuccess) {
            }
        });
        finish();
    }

    /**
     * Both orientations apply the same settings: full-screen shown and the video stretched to
     * match the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (playerView != null) {
                playerView.setShowFullScreen(true);
                playerView.setAspectRatio(EnumAspectRatio.ASPECT_MATCH);
            }
        } else {
            if (playerView != null) {
                playerView.setShowFullScreen(true);
                playerView.setAspectRatio(EnumAspectRatio.ASPECT_MATCH);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the player appear above the keyguard and turn the screen on when it
        // starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
        setContentView(R.layout.activity_custom_video_player);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        int videoHeight = Math.round(outMetrics.heightPixels / density);
        videoUrl = getIntent().getStringExtra("video");
        if (videoUrl.length() > 0 && !videoUrl.contains("http")) {
            String videoTitle = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        }
        playerView = findViewById(R.id.andExoPlayerView);
        playerView.setResizeMode(EnumResizeMode.FIT);
        // Only local paths get slash cleanup: a string without "http" in any case has doubled
        // slashes collapsed. Every space then becomes %20 for all sources, so "/sdcard/a//my
        // clip.mp4" becomes "/sdcard/a/my%20clip.mp4".
        if (!videoUrl.toLowerCase().contains("http"))
            videoUrl = videoUrl.replace("//", "/");
        videoUrl = videoUrl.replaceAll(" ", "%20");
        playerView.setSource(videoUrl);
        // Audio is detected only by ".mp3" appearing anywhere in the string. The 150 dp height is
        // converted to pixels with the screen density, giving 450 px at density 3.
        if(videoUrl.length()>0 && videoUrl.contains(".mp3")){
            int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    150.0f,
                    getResources().getDisplayMetrics()
            );
            playerView.getLayoutParams().height = heightPx;
            playerView.requestLayout();
            adView = findViewById(R.id.myNativeAdsLayoutVideo);
            AdsThemeBuilder adsThemeBuilder = new AdsThemeBuilder();
            adsThemeBuilder.withTheme(ThemeMode.Light);
            adView.attachAds(adsThemeBuilder);
        }

        closeButton = findViewById(R.id.imageClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoUrl.length() > 0) {
            videoUrl.contains("http");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoUrl.length() > 0) {
            videoUrl.contains("http");
        }
    }

}
