/*
 * Renders translated voice entries in two row styles, chosen per item by whether its input
 * language matches currentLanguage. getItemViewType sets the type, onCreateViewHolder inflates
 * row_voice1 or row_voice2 for it, and onBindViewHolder casts the holder back by the same type
 * test, so all three must stay in step. Each row has speak, share and copy buttons whose clicks go
 * to VoiceCallback as adapter positions. The icon drawables and current language are read at bind
 * time, so setDrawables and setCurrentLanguage should come before the rows they affect are bound.
 */
package app.ui.rows;

import all.languages.image.text.translator.R;
import all.languages.image.text.translator.room.VoiceItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VoiceItem> items;
    private VoiceCallback callback;
    /**
     * Language compared against each item's input language to pick the row style.
     */
    private String currentLanguage;
    /**
     * Icons drawn in type 1 and type 2 rows respectively; until setDrawables is called they are
     * null and the image view shows nothing.
     */
    private Drawable primaryDrawable, secondaryDrawable;
    public interface VoiceCallback {
        void onSpeak(int pos);
        void onShare(int pos);
        void onCopy(int pos);
    }

    public VoiceAdapter(Context context, VoiceCallback callback, List<VoiceItem> items, String currentLanguage) {
        this.context = context;
        this.callback = callback;
        this.items = items;
        this.currentLanguage = currentLanguage;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if(!items.isEmpty()) {
            int viewType = 1;
            //language1 view:1
            //language2 view:2
            if(!items.get(position).getLangInput().equalsIgnoreCase(currentLanguage)) viewType = 2;
            return viewType;
        }
        // Only reached for an empty list, where the base class returns 0.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class follows the type computed here, which calls getItemViewType again for
        // the same position.
        if(getItemViewType(position)==1)
            ((PrimaryVoiceViewHolder)holder).bind(items.get(position));
        else
            ((SecondaryVoiceViewHolder)holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType==1) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_voice1, viewGroup, false);
            PrimaryVoiceViewHolder holder = new PrimaryVoiceViewHolder(view);
            bindClickListeners(holder);
            return holder;
        } else{
            View view = LayoutInflater.from(context).inflate(R.layout.row_voice2, viewGroup, false);
            SecondaryVoiceViewHolder holder = new SecondaryVoiceViewHolder(view);
            bindClickListeners(holder);
            return holder;
        }

    }

    /**
     * Each listener reads the holder's adapter position when tapped, so clicks stay correct after
     * rows move or holders are recycled; the callback must map that position into its own list.
     */
    private void bindClickListeners(SecondaryVoiceViewHolder holder) {
        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSpeak(holder.getAdapterPosition());
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onShare(holder.getAdapterPosition());
            }
        });
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCopy(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Same wiring as for the second row type; both layouts use the same button ids, looked up in
     * each holder's bindViews.
     */
    private void bindClickListeners(PrimaryVoiceViewHolder holder) {
        holder.speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSpeak(holder.getAdapterPosition());
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onShare(holder.getAdapterPosition());
            }
        });
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCopy(holder.getAdapterPosition());
            }
        });
    }

    public class PrimaryVoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView inputText, outputText;
        private AppCompatImageView imageView;
        private AppCompatImageView speakButton, shareButton, copyButton;
        PrimaryVoiceViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            inputText = itemView.findViewById(R.id.tvRVoiceInp);
            outputText = itemView.findViewById(R.id.tvRVoiceOut);
            imageView = itemView.findViewById(R.id.imgRVoice);
            speakButton = itemView.findViewById(R.id.btnRVoiceSpeak);
            shareButton  = itemView.findViewById(R.id.btnRVoiceShare);
            copyButton = itemView.findViewById(R.id.btnRVoiceCopy);
        }

        void bind(VoiceItem item) {
            inputText.setText(item.getTextInput());
            outputText.setText(item.getTextOutput());
            // Uses the drawable held at bind time; a later setDrawables affects this row only when
            // it is rebound.
            imageView.setImageDrawable(primaryDrawable);
        }
    }

    public class SecondaryVoiceViewHolder extends RecyclerView.ViewHolder {
        private TextView inputText, outputText;
        private AppCompatImageView imageView;
        private AppCompatImageView speakButton, shareButton, copyButton;
        SecondaryVoiceViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            inputText = itemView.findViewById(R.id.tvRVoiceInp);
            outputText = itemView.findViewById(R.id.tvRVoiceOut);
            imageView = itemView.findViewById(R.id.imgRVoice);
            speakButton = itemView.findViewById(R.id.btnRVoiceSpeak);
            shareButton  = itemView.findViewById(R.id.btnRVoiceShare);
            copyButton = itemView.findViewById(R.id.btnRVoiceCopy);
        }

        void bind(VoiceItem item) {
            inputText.setText(item.getTextInput());
            outputText.setText(item.getTextOutput());
            imageView.setImageDrawable(secondaryDrawable);
        }
    }

    public void setItems(List<VoiceItem> items) {
        this.items = items;
        // Every row is redrawn, which also recomputes each row's type against currentLanguage.
        notifyDataSetChanged();
    }

    public void setDrawables(Drawable primary, Drawable secondary) {
        this.primaryDrawable = primary;
        this.secondaryDrawable = secondary;
    }

    public void setCurrentLanguage(String currentLanguage) {
        // No redraw is triggered here; rows already shown keep their type until the next setItems
        // or other rebind.
        this.currentLanguage = currentLanguage;
    }
}
