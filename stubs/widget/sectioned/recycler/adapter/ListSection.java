// Small working replacement for the sectioned RecyclerView adapter library (served by no registry here): one section.
package widget.sectioned.recycler.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionedListAdapter: an optional header row followed by getItemTotal() rows.
 */
public abstract class ListSection {
    final SectionConfig config;

    public ListSection(SectionConfig config) {
        this.config = config;
    }

    boolean hasHeader() {
        return config.headerLayout != 0;
    }

    /** Rows this section takes in the adapter, its header included. */
    int rowCount() {
        return getItemTotal() + (hasHeader() ? 1 : 0);
    }

    public abstract int getItemTotal();

    public abstract RecyclerView.ViewHolder createItemHolder(View view);

    public abstract void onBindItem(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder createHeaderHolder(View view) {
        return new RecyclerView.ViewHolder(view) { };
    }

    public void onBindHeader(RecyclerView.ViewHolder holder) {
    }
}
