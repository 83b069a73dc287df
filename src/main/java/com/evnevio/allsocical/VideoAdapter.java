/*
 * Feeds a RecyclerView from a list of VideoItem, showing each entry either as an ad cell or as a
 * media cell. getItemViewType turns an item's type into a view type, and onCreateViewHolder
 * inflates the matching layout and holder. onBindViewHolder fills only media cells, with a
 * Glide-loaded thumbnail, a play or audio icon and a formatted duration. Taps on a media cell go
 * to the listener given to setClickListener, with the bound position and the row view. removeVideo
 * edits the list passed to the constructor and redraws every row.
 */
package com.evnevio.allsocical;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.banner.NativeBannerAd;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Kept by reference, so changes made by the caller or by removeVideo show up in the same list.
     */
    ArrayList<VideoItem> videos;
    DownloadOptionListener listener;

    public VideoAdapter(Context context, ArrayList<VideoItem> videoItems) {
        this.videos = videoItems;
        this.context = context;
    }


    /**
     * Takes milliseconds and returns mm:ss, padding each part to two digits. Minutes are taken
     * modulo 60, so whole hours do not show: 125000 ms is 125 s, which is 2 min 5 s, giving
     * "02:05".
     */
    private String formatDuration(long duration) {
        duration = duration / 1000;  //seconds

        long seconds = (duration % 60);
        long minutes = (duration / 60) % 60;

        String sec = (seconds < 10) ? "0" + seconds : "" + seconds;
        String min = (minutes < 10) ? "0" + minutes : "" + minutes;

        return min + ":" + sec;
    }

    /**
     * Removes the first element equal to the item, then redraws all rows. An item that is not in
     * the list leaves the list unchanged, but the rows are still redrawn.
     */
    public void removeVideo(VideoItem videoItem) {
        this.videos.remove(videoItem);
        notifyDataSetChanged();
    }

    public void setClickListener(DownloadOptionListener downloadOptionListener) {
        this.listener = downloadOptionListener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact type "ads" gets view type 2, which onCreateViewHolder maps to an ad cell.
        // Every other type gets 0 and a media cell.
        if (videos.get(position).getType().equals("ads")) return 2;
        else return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad cells are not bound here, because their ad view is set up once, in the AdViewHolder
        // constructor.
        if (holder instanceof VideoViewHolder) {
            com.bumptech.glide.RequestBuilder<Drawable> videoTypeRequest = com.bumptech.glide.Glide.with(context)
                    .load("file://" + videos.get(position).getPath());

            videoTypeRequest.skipMemoryCache(false);
            final VideoViewHolder videoHolder = (VideoViewHolder) holder;
            videoTypeRequest.into(videoHolder.thumbnail);

            if (videos.get(position).getMediaType() == VideoItem.MediaType.AUDIO) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_book_music_white_36dp);
                videoHolder.playIcon.setImageDrawable(drawable);
            } else {
                videoHolder.playIcon.setImageResource(R.drawable.ic_media_play);
            }

            // An empty duration string leaves the time text blank. A non-empty one must be whole
            // milliseconds written in decimal, or parseLong throws NumberFormatException.
            if (videos.get(position).getDuration().length() > 0) {
                String duration = formatDuration(Long.parseLong(videos.get(position).getDuration()));
                videoHolder.timeText.setText(duration);
            } else {
                videoHolder.timeText.setText("");
            }

            // A fully transparent white overlay, so the cell looks unchanged while this layout
            // still receives the taps.
            videoHolder.selectLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            videoHolder.selectLayout.setAlpha(0);
            videoHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Taps made before setClickListener is called are ignored.
                    if (listener != null) {
                        listener.onChoiceView(position, videoHolder.itemView);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 2:
                View viewAds = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ads_grid_item, viewGroup, false);
                return new AdViewHolder(viewAds);
            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_videos, viewGroup, false);
                return new VideoViewHolder(view);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private NativeBannerAd adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.myNativeAdsLayoutBanner);
            AdsThemeBuilder adsThemeBuilder = new AdsThemeBuilder();
            adsThemeBuilder.withTheme(ThemeMode.Light);
            adView.attachAds(adsThemeBuilder);
        }

        @Override
        public void onClick(View v) {
        }
    }


    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        RelativeLayout selectLayout;
        public ImageView playIcon;
        TextView timeText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            selectLayout = itemView.findViewById(R.id.rl_select);
            playIcon = itemView.findViewById(R.id.playIcon);
            timeText = itemView.findViewById(R.id.textTime);
        }
    }
}
