// Small working replacement for the sectioned RecyclerView adapter library (served by no registry here): the adapter.
package widget.sectioned.recycler.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its sections one after another. getViewType gives VIEW_TYPE_HEADER (0) for a section's
 * header row and VIEW_TYPE_ITEM (1) for its item rows; the RecyclerView view type also carries the
 * section's index, so each section inflates its own layouts.
 */
public class SectionedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final List<ListSection> sections = new ArrayList<>();

    public void addSection(ListSection section) {
        sections.add(section);
    }

    public void addAdapter(ListSection section) {
        addSection(section);
    }

    public void clearSections() {
        sections.clear();
    }

    public void clear() {
        clearSections();
    }

    public int getViewType(int position) {
        return getItemViewType(position) % 2;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ListSection section : sections) {
            count += section.rowCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            ListSection section = sections.get(i);
            if (position < section.rowCount()) {
                boolean header = section.hasHeader() && position == 0;
                return i * 2 + (header ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            position -= section.rowCount();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == VIEW_TYPE_HEADER;
        View view = LayoutInflater.from(parent.getContext()).inflate(
                header ? section.config.headerLayout : section.config.itemLayout, parent, false);
        return header ? section.createHeaderHolder(view) : section.createItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (ListSection section : sections) {
            if (position < section.rowCount()) {
                if (section.hasHeader()) {
                    if (position == 0) {
                        section.onBindHeader(holder);
                        return;
                    }
                    position--;
                }
                section.onBindItem(holder, position);
                return;
            }
            position -= section.rowCount();
        }
    }
}
