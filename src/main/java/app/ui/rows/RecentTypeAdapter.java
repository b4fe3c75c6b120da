/*
 * Shows a list of FavoriteItem entries as rows of input text over output text, inflated from
 * row_recent_type. The list is held by reference and can be swapped through setItems, which
 * redraws every row. Each row's click listener is attached once when its holder is created and, on
 * click, passes the row's current adapter position to RecentTypeListener, so the receiver must
 * index into the same list it gave this adapter.
 */
package app.ui.rows;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.room.FavoriteItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecentTypeAdapter extends RecyclerView.Adapter<RecentTypeAdapter.RecentTypeViewHolder> {

    private Context context;
    private List<FavoriteItem> items;
    /**
     * Receives row clicks as a position, not as the item itself.
     */
    private RecentTypeListener listener;
    public interface RecentTypeListener{
        void onItemClick(int position);
    }

    public RecentTypeAdapter(Context context, RecentTypeListener listener, List<FavoriteItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return items!=null?items.size():0;
    }

    @Override
    public void onBindViewHolder(RecentTypeAdapter.RecentTypeViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public RecentTypeAdapter.RecentTypeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.row_recent_type,viewGroup,false);
        RecentTypeViewHolder holder = new RecentTypeViewHolder(view);
        bindClickListener(holder);
        return holder;
    }

    private void bindClickListener(RecentTypeViewHolder holder) {
        holder.rowLayout.setOnClickListener(view -> onRowClicked(holder, view));
    }

    private void onRowClicked(RecentTypeViewHolder holder, View view) {
        // The position is read at click time rather than captured when the holder is created, so a
        // recycled holder reports the row it currently shows.
        listener.onItemClick(holder.getAdapterPosition());
    }

    public class RecentTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView inputText, outputText;
        private LinearLayout rowLayout;
        RecentTypeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            inputText = itemView.findViewById(R.id.tvRTypeInp);
            outputText = itemView.findViewById(R.id.tvRTypeOut);
            rowLayout = itemView.findViewById(R.id.parentRow);
        }

        void bind(FavoriteItem item){
            inputText.setText(item.getTextInput());
            outputText.setText(item.getTextOutput());
        }
    }

    public void setItems(List<FavoriteItem> items) {
        // notifyDataSetChanged redraws every row, since no difference between the old and new
        // lists is computed.
        this.items = items;
        notifyDataSetChanged();
    }

}
