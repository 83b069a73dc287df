/*
 * Abstract list screen that inflates a layout holding a loading widget, a RecyclerView backed by
 * one SectionedListAdapter, and a SwipeRefreshLayout, then leaves fetching to subclasses through
 * loadData. The constructor only passes its arguments on, so a subclass has to call initView
 * itself before anything touches the views. The retry button asks for LoadMode.GETNEW, a pull
 * gesture asks for LoadMode.REFRESH, and subclasses use the shared loading flag to keep requests
 * from overlapping.
 */
package com.evnevio.explore;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.widget.LoadingWidget;
import widget.sectioned.recycler.adapter.SectionedListAdapter;

public abstract class BaseExploreLayout extends RelativeLayout {
    /**
     * GETNEW is the full-screen load used for a first show and for retry; REFRESH comes from the
     * pull gesture and leaves the current rows on screen while it runs.
     */
    protected enum LoadMode{
        GETNEW,
        REFRESH
    }
    protected RecyclerView recyclerView;
    protected SectionedListAdapter adapter;
    protected Context context;
    protected LoadingWidget loadingWidget;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected int placeholderRes;
    protected int placeholderIconRes;
    /**
     * Set by subclasses while a request is in flight; ExploreLayout.loadData returns early while
     * it is true.
     */
    protected boolean loading = false;

    public BaseExploreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_find_more_app, this, true);

        if(attrs!=null) {
            // The indices passed to getResourceId are positions in the MoreAppStyle styleable
            // array.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreAppStyle);
            try {
                placeholderRes = a.getResourceId(0, R.drawable.bg_ads_place_holder);

                int errorImageDrawable = a.getResourceId(1, -1);

                placeholderIconRes = a.getResourceId(2, R.drawable.ic_placeholding);
            } catch (Exception ex) {
                placeholderRes = R.drawable.bg_ads_place_holder;
            }
            // Recycled after the try, so it is released whether or not reading an attribute
            // failed.
            a.recycle();
        }
        else{
            placeholderRes = R.drawable.bg_ads_place_holder;
        }

        loadingWidget = findViewById(R.id.myLoadingWidget);
        loadingWidget.setOnRetryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    loadData(LoadMode.GETNEW);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = findViewById(R.id.recycleview);
        swipeRefreshLayout = findViewById(R.id.swipe_container);

        adapter = new SectionedListAdapter();
        recyclerView.setAdapter(adapter);
        // The list starts with the loading widget hidden; subclasses show it when they begin a
        // fetch.
        hideLoading();

        // Pull-to-refresh stays off until a load finishes; ExploreLayout's task callbacks turn it
        // back on.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadData(LoadMode.REFRESH);
                } catch (Exception e) {
                    e.printStackTrace();
                    showRetry();
                }
            }
        });
    }

    abstract void loadData(LoadMode mode) throws Exception;

    protected void   showEmpty(String message)
    {
        // Each show/hide helper checks for null so it can be called before initView has found the
        // widget.
        if(loadingWidget!=null)
            loadingWidget.showEmpty(message);
    }
    protected void    showRetry()
    {
        if(loadingWidget!=null)
            loadingWidget.showRetry();
    }
    protected void  hideLoading()
    {
        if(loadingWidget!=null)
            loadingWidget.hide();
    }
    protected void showLoading() {
        if(loadingWidget!=null)
            loadingWidget.showLoading();
    }
}
