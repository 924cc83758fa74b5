/*
 * Wraps one LampInfoItemView and forwards its clicks and long presses, with the card's adapter
 * position, to an OnItemClickListener.
 */
package de.garlavia.leitz.view.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LampInfoCardViewHolder extends RecyclerView.ViewHolder {

    private final LampInfoItemView lampInfoItemView;

    LampInfoCardViewHolder(View itemView) {
        super(itemView);
        // The cast requires itemView to be a LampInfoItemView; anything else throws
        // ClassCastException here.
        lampInfoItemView = (LampInfoItemView) itemView;
    }

    public LampInfoItemView getLampInfoItemView() {
        return lampInfoItemView;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        lampInfoItemView.setOnClickListener(view -> {
            // The position is read at click time and can be RecyclerView.NO_POSITION while the
            // item's removal awaits layout.
            onItemClickListener.onItemClick(itemView, getAdapterPosition());
            // Runs after the listener, so the spinner shows any lamp to connect that the listener
            // just chose.
            lampInfoItemView.updateProgress();
        });
        lampInfoItemView.setOnLongClickListener(view -> {
            onItemClickListener.onItemLongPress(itemView, getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }
}
