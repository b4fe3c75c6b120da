/*
 * Shows a list of RecentItem entries as rows of input text over output text, using the
 * row_recent_type layout and its views. setItems swaps the list and redraws all rows. A click
 * listener set once per holder passes the row's current adapter position to TypeRowListener,
 * leaving the lookup of the item to the caller's own list.
 */
package app.ui.rows;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.room.RecentItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TypeRowAdapter extends RecyclerView.Adapter<TypeRowAdapter.TypeRowViewHolder> {

    private Context context;
    private List<RecentItem> items;
    /**
     * Receives row clicks as positions in the list this adapter was last given.
     */
    private TypeRowListener listener;
    public interface TypeRowListener{
        void onItemClick(int position);
    }

    public TypeRowAdapter(Context context, TypeRowListener listener, List<RecentItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no row is bound until setItems supplies data.
        return items!=null?items.size():0;
    }

    @Override
    public void onBindViewHolder(TypeRowAdapter.TypeRowViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public TypeRowAdapter.TypeRowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.row_recent_type,viewGroup,false);
        TypeRowViewHolder holder = new TypeRowViewHolder(view);
        bindClickListener(holder);
        return holder;
    }

    private void bindClickListener(TypeRowViewHolder holder) {
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reading the adapter position on each click keeps the reported index right after
                // the holder is recycled for another row.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public class TypeRowViewHolder extends RecyclerView.ViewHolder {
        private TextView inputText, outputText;
        private LinearLayout rowLayout;
        TypeRowViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            inputText = itemView.findViewById(R.id.tvRTypeInp);
            outputText = itemView.findViewById(R.id.tvRTypeOut);
            rowLayout = itemView.findViewById(R.id.parentRow);
        }

        void bind(RecentItem item){
            inputText.setText(item.getTextInput());
            outputText.setText(item.getTextOutput());
        }
    }

    public void setItems(List<RecentItem> items) {
        // The new list is kept by reference, so later changes made to it show only after another
        // notify call.
        this.items = items;
        notifyDataSetChanged();
    }

}
