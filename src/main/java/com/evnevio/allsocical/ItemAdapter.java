/*
 * Binds DownloadItem entries to RecyclerView rows that show each entry's name, its icon and, when
 * its ad flag is 1, an ad badge. Taps on an icon are passed by position to the ItemClickListener.
 * A one-second guard, stored in Prefs under clicktime, applies to every row. The list is held by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.evnevio.allsocical;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.util.Log;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    List<DownloadItem> items;
    private ItemClickListener clickListener;
    Context context;



    public ItemAdapter(Context context, List<DownloadItem> items) {
        this.items = items;
        Log.d("abc1","listsize:"+this.items.size());
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Log.d("abc1", "onBindViewHolder:" + position);
        // The listener is attached on every bind, replacing the one from the row's previous
        // position, so a recycled row reports its current position.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that follow the previous one within a second
                long clickTime = (long) Prefs.getValue("clicktime",0l);
                // Example: with the last accepted tap stored at 10,000 ms, a tap at 10,600 is
                // dropped, while one at 11,200 is accepted and becomes the new mark.
                // setClickListener must have been called before, or the tap throws.
                if ((System.currentTimeMillis() - clickTime) > (1000l)) {
                    Prefs.putValue("clicktime",System.currentTimeMillis());
                    clickListener.onItemClick(position);
                }
            }
        });
        if (items!=null&&items.size()>0) {
            DownloadItem appInfo = items.get(position);
            Log.d("abc1", "appInfo:" + appInfo.appName);
            holder.appNameView.setText(appInfo.getAppName());
            if (appInfo.getAdFlag() == 1) {
                holder.adBadge.setVisibility(View.VISIBLE);
            } else {
                holder.adBadge.setVisibility(View.GONE);
            }


            // Picasso loads the icon asynchronously and cancels an earlier request on the same
            // view, so a recycled row does not end up with an older icon.
            Picasso.get().load(items.get(position).getIconUrl()).into((holder.iconView));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_social_item, parent, false);
        return new ItemViewHolder(view);
    }


    // stores and recycles views as they are scrolled off screen
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView appNameView, adBadge;
        public ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            adBadge = itemView.findViewById(R.id.textAd);
            appNameView = itemView.findViewById(R.id.txt_app_name);
            iconView = itemView.findViewById(R.id.ic_app_icon);
        }
    }

    @Override
    public int getItemCount() {
        Log.d("abc1","getItemCount:"+items.size());
        if(items==null || items.size()<=0){
            return 0;
        }
        return items.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void onItemClick(int position);
    }
}
