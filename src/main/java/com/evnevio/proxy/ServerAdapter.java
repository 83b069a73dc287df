/*
 * RecyclerView adapter for a proxy server list mixed with native banner ad rows. Rows named "ads"
 * or "ads1" get view type 2 and an AdViewHolder with a themed banner; other rows get a
 * ServerViewHolder with a name, a flag and a Connect label. The adapter reads whether a proxy is
 * active once, in the constructor. Binding and clicks then compare that flag and each row's
 * address with the current proxy, so the active server's row hides Connect and ignores taps. Dark
 * or light layouts and ad themes follow the "theme" string in the mainconfig preferences.
 */
package com.evnevio.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MainUtils;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;

import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder;
import ixbezo.cucumbering.ui.widget.medium.banner.NativeBannerAd;
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode;

public class ServerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Keeps the list reference it was given, and positions from the view holders index straight
     * into it.
     */
    private List<ServerItem> servers;

    private Activity activity;

    /**
     * Set through setItemClickListener. ServerViewHolder.onClick calls it without a null check, so
     * it must be set before any row can be tapped.
     */
    ItemClickListener listener;

    /**
     * Snapshot taken at construction: true only when the stored proxy_enabled flag is set and
     * SharedConfig.proxyList is non-empty. Nothing in the adapter refreshes it later.
     */
    Boolean proxyEnabled;

    public ServerAdapter(Activity activity, List<ServerItem> servers)
    {
        this.servers = servers;
        this.activity = activity;
        SharedPreferences preferences = MessagesController.getGlobalMainSettings();
        proxyEnabled = preferences.getBoolean("proxy_enabled", false) && !SharedConfig.proxyList.isEmpty();
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Returns 2 for the placeholder ad rows "ads" and "ads1", and 0 for every other row. equals is
     * called on the country name, so a null name throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position)
    {
        ServerItem server = servers.get(position);
        String countryName = server.getCountryName();
        if (countryName.equals("ads"))
            return 2;
        else if (countryName.equals("ads1"))
            return 2;
        else
            return 0;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (holder instanceof ServerAdapter.ServerViewHolder)
        {
            final ServerItem item = servers.get(position);

            ServerViewHolder viewHolder = (ServerAdapter.ServerViewHolder) holder;
            LinearLayout layout = viewHolder.layout;
            TextView connectView = viewHolder.connectView;
            viewHolder.nameView.setText(item.getCountryName());
            // Flag source, in order: a non-empty country code loads an asset image named by the
            // lower-cased code; failing that, a non-empty image URL is fetched with Glide; failing
            // both, a generic server icon is used.
            if (activity != null)
            {
                String code = item.getCountryCode();
                // The code "do" is rewritten to "dom" before the asset lookup, and every other
                // code is used as given.
                if (code != null && code.equals("do"))
                {
                    code = "dom";
                }
                if (code != null && code.length()> 0)
                {
                    viewHolder.getFlagView().setImageBitmap(MainUtils.getImageFromAssetsFile(activity,code.toLowerCase()));
                }
                else
                {
                    if (item.getImageUrl() != null && item.getImageUrl().length()>0)
                    {
                        Glide.with(activity).load(item.getImageUrl()).into(viewHolder.getFlagView());
                    }
                    else
                    {
                        viewHolder.getFlagView().setImageResource(R.drawable.ic_server_security_grey600_48dp);
                    }
                }
                // The row matching the active proxy hides Connect. The match is a case-insensitive
                // address comparison, so "ABC" and "abc" match; an empty row address never
                // matches.
                if (SharedConfig.currentProxy != null && proxyEnabled)
                {
                    if (item.address.length() > 0 &&  SharedConfig.currentProxy.address.toLowerCase().equals(item.address.toLowerCase())) {
                        // Both branches set visibility explicitly because holders are recycled.
                        // Without this, a hidden Connect label could carry over to another
                        // server's row.
                        connectView.setVisibility(View.GONE);
                    } else {
                        connectView.setVisibility(View.VISIBLE);
                        connectView.setText("Connect");
                    }
                }
                else
                {
                    // With no active proxy, or with the enabled snapshot false, every server row
                    // shows Connect.
                    connectView.setVisibility(View.VISIBLE);
                    connectView.setText("Connect");
                }
            }
        }
        else if (holder instanceof AdViewHolder)
        {
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v;
        // Type 2 inflates the banner layout, and type 1 inflates ads_item. Type 0 picks the dark
        // or light server layout from the theme, and any other value falls back to the light
        // server layout.
        switch (viewType)
        {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ads_item, parent, false);
                return new AdViewHolder(v);
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ads_banner_item, parent, false);
                return new AdViewHolder(v);
            case 0:
                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                boolean nightMode = false;
                if (preferences != null) {
                    String theme = preferences.getString("theme", null);
                    // Night mode is on only when the stored theme name contains "Dark" or "Night";
                    // a missing or empty value keeps the light layout.
                    if (theme != null && theme.length() != 0 && theme != "null") {
                        if (theme.contains("Dark") || theme.contains("Night"))
                        {
                            nightMode = true;
                        }
                    }
                }
                if (nightMode)
                {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.server_items_dark, parent, false);
                } else
                {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.server_items, parent, false);
                }
                return new ServerViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.server_items, parent, false);
                return new ServerViewHolder(v);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ServerViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private CircleImageView flagView;
        private TextView nameView;

        LinearLayout layout;

        TextView connectView;
        /**
         * Looks up the child views once so binding does not search the view tree again, and
         * registers the holder itself as the whole row's click listener.
         */
        public ServerViewHolder(View view)
        {
            super(view);
            flagView = view.findViewById(R.id.serverFlag);
            nameView = view.findViewById(R.id.textName);
            connectView = view.findViewById(R.id.tvConnect);
            layout = view.findViewById(R.id.serverLayout);
            view.setOnClickListener(this);
        }

        public ImageView getFlagView() {
            return flagView;
        }

        /**
         * Ignores a tap on the active proxy's row, using the same proxyEnabled snapshot and
         * case-insensitive address match as binding. Any other tap reports the position to the
         * listener.
         */
        @Override
        public void onClick(View v)
        {
            int pos = getAdapterPosition();
            ServerItem item = servers.get(pos);
            if (item != null)
            {
                if (SharedConfig.currentProxy != null && proxyEnabled) {
                    if (item.address.length() > 0 && SharedConfig.currentProxy.address.toLowerCase().equals(item.address.toLowerCase())) {
                        return;
                    }
                }
                listener.onItemClick(pos);
            }
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        private NativeBannerAd bannerAd;


        /**
         * Chooses the banner theme with the same "Dark"/"Night" rule as onCreateViewHolder and
         * attaches the ad when the holder is created. onBindViewHolder does nothing for ad rows,
         * so each ad holder keeps the theme it was built with.
         */
        public AdViewHolder(View view)
        {
            super(view);
            bannerAd = view.findViewById(R.id.myNativeAdsLayoutBanner);
            Context context = ApplicationLoader.applicationContext;
            boolean nightMode = false;
            SharedPreferences preferences = context.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
            if (preferences != null) {
                String theme = preferences.getString("theme", null);
                if (theme != null && theme.length() != 0 && theme != "null") {
                    if (theme.contains("Dark") || theme.contains("Night"))
                    {
                        nightMode = true;
                    }
                }
            }
            if (nightMode)
            {
                AdsThemeBuilder adsThemeBuilder = new AdsThemeBuilder();
                adsThemeBuilder.withTheme(ThemeMode.Dark);
                bannerAd.attachAds(adsThemeBuilder);
            }
            else
            {
                AdsThemeBuilder adsThemeBuilder = new AdsThemeBuilder();
                adsThemeBuilder.withTheme(ThemeMode.Light);
                bannerAd.attachAds(adsThemeBuilder);
            }
        }

        @Override
        public void onClick(View v)
        {
        }
    }
}
