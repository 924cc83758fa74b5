/*
 * Feeds a list of LampInfo into RecyclerView cards. Each card is a LampInfoItemView created with
 * the adapter's single mode and given the same click listener, and binding hands it the lamp at
 * its position. The list is kept by reference, so edits appear only after adapter change
 * notifications.
 */
package de.garlavia.leitz.view.card;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import de.garlavia.leitz.communication.LampInfo;

import java.util.List;

public class LampInfoCardAdapter extends RecyclerView.Adapter<LampInfoCardViewHolder> {

    private final OnItemClickListener onItemClickListener;
    private List<LampInfo> settingsCardList;
    private LampInfoCardMode mode;

    public LampInfoCardAdapter(@NonNull List<LampInfo> settingsCardList,
                               @NonNull OnItemClickListener onItemClickListener, @NonNull LampInfoCardMode mode) {
        this.settingsCardList = settingsCardList;
        this.onItemClickListener = onItemClickListener;
        this.mode = mode;
    }

    @Override
    public LampInfoCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The listener is attached once per created holder, not on every bind, because it reads
        // the holder's position at click time.
        LampInfoCardViewHolder lampInfoCardViewHolder = new LampInfoCardViewHolder(LampInfoItemView.create(
                viewGroup.getContext(), mode));
        lampInfoCardViewHolder.setOnItemClickListener(onItemClickListener);
        return lampInfoCardViewHolder;
    }

    @Override
    public void onBindViewHolder(LampInfoCardViewHolder lampInfoCardViewHolder, int position) {
        LampInfo lampInfo = settingsCardList.get(position);
        lampInfoCardViewHolder.getLampInfoItemView().bind(lampInfo);
    }

    @Override
    public int getItemCount() {
        return settingsCardList.size();
    }
}
