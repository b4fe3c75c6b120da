/*
 * Lists strings for picking one, highlights the selected row, and narrows the list by a
 * case-insensitive substring search through Android's Filter. Two lists are kept: allItems, the
 * full input, and filteredItems, what the rows show; selectedPosition indexes filteredItems, not
 * allItems. A click reports the chosen string to SelectionCallback and moves the highlight,
 * filtering drops the highlight and reports whether anything matched, and reset restores the full
 * list and the starting selection. setCallback must be called before any click or filter result,
 * since both call the callback directly.
 */
package app.ui.rows;

import all.languages.image.text.translator.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> implements Filterable {

    private Context context;
    private List<String> allItems, filteredItems;
    /**
     * initialPosition keeps the position given to the constructor so reset can restore it;
     * selectedPosition is the row drawn with colorRowSelection, and -1 marks no selection.
     */
    private int initialPosition, selectedPosition;
    private SelectionCallback callback;
    public interface SelectionCallback {
        void onItemSelected(String item);
        void onFilterResult(boolean filtered);
    }

    public SelectionAdapter(Context context, List<String> items, int pos) {
        this.context = context;
        this.allItems = items;
        this.filteredItems = items;
        this.selectedPosition = pos;
        this.initialPosition = pos;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_selection,parent,false);
        SelectionViewHolder holder = new SelectionViewHolder(view);
        bindClickListener(holder);
        return holder;
    }

    private void bindClickListener(SelectionViewHolder holder){
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onItemSelected(filteredItems.get(holder.getAdapterPosition()));
                selectedPosition = holder.getAdapterPosition();
                holder.rowLayout.setBackgroundResource(R.color.colorRowSelection);
                // The clicked row is coloured at once, and the full redraw then rebinds every row
                // so the previously selected one turns white again.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        holder.bind(filteredItems.get(position), position);
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private LinearLayout rowLayout;
        SelectionViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            textView = itemView.findViewById(R.id.tvRowSelection);
            rowLayout = itemView.findViewById(R.id.parentRowSelection);
        }

        void bind(String item, int position){
            // The background is set on every bind, in both directions, because holders are reused
            // and would otherwise keep the colour of an earlier row.
            rowLayout.setBackgroundResource(selectedPosition == position ? R.color.colorRowSelection : R.color.colorWhite);
            textView.setText(item);
        }
    }

    public void reset() {
        this.filteredItems = allItems;
        this.selectedPosition = initialPosition;
        notifyDataSetChanged();
    }

    public void setCallback(SelectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return filteredItems != null ? filteredItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on a worker thread, so it builds its own list and leaves the fields
                // that the view reads to publishResults, on the main thread.
                String key = charSequence.toString();
                List<String> results;
                if (key.isEmpty()) {
                    results = allItems;
                } else {
                    List<String> filterList = new ArrayList<>();
                    for (String item : allItems) {
                        // Both sides are lower-cased, so a key "en" over ["English", "German"]
                        // keeps only "English".
                        if (item.toLowerCase().contains(key.toLowerCase())) {
                            filterList.add(item);
                        }
                    }
                    results = filterList;
                }
                if (!results.isEmpty()) {
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = results;
                    return filterResults;
                } else {
                    // A null result is how an empty match is passed on to publishResults.
                    return null;
                }
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                boolean filtered;
                // Any non-empty key clears the highlight because positions in the new list no
                // longer line up with the old ones; an empty key leaves selectedPosition as it
                // was.
                if (charSequence.length() > 0) selectedPosition = -1;
                if (filterResults != null) {
                    filteredItems = (ArrayList<String>) filterResults.values;
                    filtered = true;
                } else {
                    // No match empties the list.
                    filteredItems = new ArrayList<>();
                    filtered = false;
                }
                notifyDataSetChanged();
                // filtered is true when something matched or the key was empty, and false when the
                // search found nothing, for example key "xyz" over the same list.
                callback.onFilterResult(filtered);
            }
        };
    }

}
