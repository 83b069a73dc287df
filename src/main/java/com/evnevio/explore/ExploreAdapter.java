/*
 * Supplies one section of the SectionedListAdapter: a header row wrapped in NativeAdHolder,
 * followed by one row per ExploreItem. layoutType picks both the row layout and the holder class,
 * so createItemHolder and onBindItem must agree on it. Thumbnails load through Picasso, with
 * relative paths prefixed by baseUrl. A row click reports its position to the OnItemClickListener
 * set by the owner.
 */
package com.evnevio.explore;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;
import java.util.List;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.widget.ads.feed.holder.NativeAdHolder;
import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout;
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;
import widget.sectioned.recycler.adapter.ListSection;
import widget.sectioned.recycler.adapter.SectionConfig;

public class ExploreAdapter extends ListSection {
    private List<ExploreItem> items;
    private String baseUrl;
    private OnItemClickListener clickListener;
    private int placeholderResId;

    /**
     * Wall-clock time of the last full theme pass in onBindHeader; starting at 0 makes the first
     * bind always pass the 5-second check.
     */
    private long lastAdTime = 0L;
    /**
     * Read by both createItemHolder and onBindItem, so the holder that is created and the cast
     * made during binding always agree.
     */
    private int layoutType = 0;

    public ExploreAdapter(Context context, List<ExploreItem> items, String baseUrl, int placeHolderIcon, int placeHolder, int layoutType) {
        // Value 0 pairs item_explore with TextViewHolder, and 1 pairs item_game_category_white
        // with ImageViewHolder. The header here is always item_more_header, and the context
        // argument is not kept.
        super(createBuilder(layoutType == 0 ? R.layout.item_explore : R.layout.item_game_category_white, R.layout.item_more_header).build());
        this.items = items;
        // The placeHolderIcon argument is kept as placeholderResId for the image request. The
        // placeHolder argument is not stored.
        this.placeholderResId = placeHolderIcon;
        this.baseUrl = baseUrl;
        this.layoutType = layoutType;
    }

    public ExploreAdapter(Context context, List<ExploreItem> items, String baseUrl, int placeHolderIcon, int placeHolder, int layoutType, int headerType) {
        // A headerType of 0 or below keeps item_more_header, and anything above uses
        // item_native_banner_header; ExploreLayout passes 1 on screens whose aspect ratio is 1.7
        // or less.
        super(createBuilder(layoutType == 0 ? R.layout.item_explore : R.layout.item_game_category_white,
                headerType <= 0 ? R.layout.item_more_header : R.layout.item_native_banner_header).build());
        this.items = items;
        this.placeholderResId = placeHolderIcon;
        this.baseUrl = baseUrl;
        this.layoutType = layoutType;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        // Both header layouts are wrapped in NativeAdHolder, and onBindHeader casts back to it.
        return new NativeAdHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(View view) {
        if(layoutType==1)
            return new ImageViewHolder(view);
        else
            return new TextViewHolder(view);
    }

    @Override
    public int getItemTotal() {
        // Reads the list passed to the constructor on every call, so that list must not be null.
        return items.size();
    }

    @Override
    public void onBindHeader(RecyclerView.ViewHolder holder) {
        super.onBindHeader(holder);
        NativeAdHolder adHolder = (NativeAdHolder) holder;
        NativeAdsLayout layout = adHolder.getAdsLayout();
        AdsThemeBuilder builder = new AdsThemeBuilder();
        builder.setThemeMode(ThemeMode.Light);
        layout.setTheme(builder);

        // re-apply the theme at most once every 5 seconds
        long time = new Date().getTime();
        if(time - lastAdTime >= 5000L)
        {
            // For example, with lastAdTime at 10000, a bind at 13000 skips this block (3000 <
            // 5000), while a bind at 15000 runs it and stores 15000.
            lastAdTime = time;
            layout = adHolder.getAdsLayout();
            builder = new AdsThemeBuilder();
            builder.setThemeMode(ThemeMode.Light);
            layout.setTheme(builder);
        }
    }
    @Override
    public void onBindItem(RecyclerView.ViewHolder h, int position)
    {
        // position indexes items directly; an empty list or a null entry leaves the row as the
        // recycled holder last drew it.
        if(items!=null && items.size()>0) {
            ExploreItem item = items.get(position);
            if(item!=null) {
                if(layoutType==1)
                {
                    final ImageViewHolder holder = (ImageViewHolder) h;
                    // Holders are recycled, so the label is hidden first and shown again only for
                    // ads rows; otherwise a reused ad row would keep it.
                    holder.adLabel.setVisibility(View.GONE);
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemClick(position);
                        }
                    });
                    // optString in ExploreLayout turns a missing thumb into an empty string, so
                    // both null and empty fall back to the bundled ic_placeholding image instead
                    // of a network request.
                    if (item.getThumb() == null || item.getThumb().equals("")) {
                        Picasso.get().load(R.drawable.ic_placeholding).into(holder.imageView);
                    } else {
                        // ads thumbs are loaded as given, while other thumbs are joined to
                        // baseUrl; with baseUrl "X/" and thumb "a.png" the request is "X/a.png".
                        if(item.getType()!=null && item.getType().equals("ads"))
                        {
                            holder.adLabel.setVisibility(View.VISIBLE);
                            RequestCreator creator = Picasso.get().load(item.getThumb());
                            // placeholderResId is shown while the image loads and stays in place
                            // if the load fails.
                            creator.placeholder(placeholderResId);
                            creator.error(placeholderResId);
                            creator.into(holder.imageView);
                        }
                        else {
                            RequestCreator creator = Picasso.get().load(baseUrl + item.getThumb());
                            creator.placeholder(placeholderResId);
                            creator.error(placeholderResId);
                            creator.into(holder.imageView);
                        }
                    }

                    holder.categoryText.setText(item.getTitle());
                }
                else {
                    final TextViewHolder holder = (TextViewHolder) h;
                    holder.titleText.setText(item.getTitle());
                    if (item.getThumb() == null || item.getThumb().equals("")) {
                        Picasso.get().load(R.drawable.ic_placeholding).into(holder.iconImage);
                    } else {
                        RequestCreator creator = Picasso.get().load(baseUrl + item.getThumb());
                        creator.placeholder(placeholderResId);
                        creator.error(placeholderResId);
                        creator.into(holder.iconImage);
                    }
                    // A new listener is set on each bind so that a click reports the position this
                    // holder now shows.
                    holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null)
                                clickListener.onItemClick(position);
                        }
                    });
                }
            }
        }
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists.
     */
    private static SectionConfig.Builder createBuilder(int layoutResId, int headerResId) {
        SectionConfig.Builder builder = SectionConfig.builder();
        builder.itemLayout(layoutResId);
        builder.headerLayout(headerResId);
        return builder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holder for item_explore rows; it looks up its views once, so onBindItem only sets text and
     * images.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView iconImage;
        private LinearLayout rootLayout;

        TextViewHolder(View v)
        {
            super(v);
            rootLayout = v.findViewById(R.id.root);
            TextView descText = v.findViewById(R.id.description);
            titleText = v.findViewById(R.id.title);
            iconImage = v.findViewById(R.id.icon);
            Button actionBtn = v.findViewById(R.id.myButtonAction);
        }
    }

    /**
     * Holder for item_game_category_white rows; adLabel is the marker that onBindItem shows for
     * ads entries.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public RoundedImageView imageView;
        public TextView categoryText;
        public TextView adLabel;

        public ImageViewHolder(View v)
        {
            super(v);
            categoryText = v.findViewById(R.id.myTextViewCategory);
            imageView = v.findViewById(R.id.myImageViewIcon);
            itemLayout = v.findViewById(R.id.item);
            adLabel = v.findViewById(R.id.textADS);
        }

    }
}
