/*
 * Sizes a SurfaceView so that a video of the given pixel size fits while keeping its aspect ratio,
 * then makes it visible. In portrait the fit is made against the frame size passed in; in
 * landscape it is made against the screen size.
 */
package com.evnevio.allsocical.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class ResizeSurfaceView extends SurfaceView {

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustLayout(int frameW, int frameH, int videoW, int videoH) {
        // A zero or negative video size changes nothing, and visibility stays as it was.
        if (videoW > 0 && videoH > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;

            // This evaluates to 0, so the landscape sizes below use the full screen height.
            int actionBarHeight = (int) (getContext().getResources().getDisplayMetrics().density * 0.0F);

            float videoRatio;

            // The ratio is width over height in portrait and height over width otherwise. This is
            // why the two branches below multiply and divide by it in opposite ways.
            if (screenWidth < screenHeight) {
                videoRatio = videoW / (float) videoH;
            } else {
                videoRatio = videoH / (float) videoW;
            }

            if (screenWidth < screenHeight) { // PORTRAIT

                if (videoW > videoH) {
                    // Example: frame 1080x1920 and video 1920x1080 give a ratio of about 1.78.
                    // 1080/1.78 is about 607, which is not above 1920, so the view is 1080 wide
                    // and 607 high.
                    if (frameW / videoRatio > frameH) {
                        params.height = frameH;
                        params.width = (int) (frameH * videoRatio);
                    } else {
                        params.height = (int) (frameW / videoRatio);
                        params.width = frameW;
                    }
                } else if (videoW <= videoH) {
                    if (frameH * videoRatio > frameW) {
                        params.height = (int) (frameW / videoRatio);
                        params.width = frameW;
                    } else {
                        params.height = frameH;
                        params.width = (int) (frameH * videoRatio);
                    }
                }
            } else { // LANDSCAPE

                // A square screen falls into this branch but matches no case here, so the layout
                // parameters are set back unchanged.
                if (screenWidth > screenHeight) {
                    if (videoW > videoH) {
                        // Example: screen 1920x1080 and video 1280x720 give a ratio of 0.5625.
                        // 1920*0.5625 is 1080, which is not above 1080, so the view fills
                        // 1920x1080.
                        if (screenWidth * videoRatio > screenHeight) {
                            params.height = screenHeight - actionBarHeight;
                            params.width = (int) ((screenHeight - actionBarHeight) / videoRatio);
                        } else {
                            params.height = (int) (screenWidth * videoRatio);
                            params.width = screenWidth;
                        }
                    } else if (videoW < videoH) {
                        // A video taller than wide always takes the full height. A 720x1280 video
                        // gets a width of 1080/1.78, about 607.
                        params.height = screenHeight - actionBarHeight;
                        params.width = (int) ((screenHeight - actionBarHeight) / videoRatio);
                    } else {
                        params.height = (screenHeight - actionBarHeight);
                        params.width = (screenHeight - actionBarHeight);
                    }
                }
            }

            setLayoutParams(params);
            // The surface buffer keeps the video's own pixel size, and it is scaled to the view's
            // layout size.
            getHolder().setFixedSize(videoW, videoH);

            setVisibility(View.VISIBLE);
        }
    }

}
