/*
 * Binds each InternetSearchItem to a one-line row showing its title. A tap posts the item's URL on
 * the default EventBus, for whichever subscriber handles SearchFromInternetClickEvent.
 */
package com.bravavo.vaultxpm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.event.SearchFromInternetClickEvent;
import com.bravavo.vaultxpm.model.InternetSearchItem;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The "Search ..." and "Go to ..." rows of the search screen; a tap posts
 * SearchFromInternetClickEvent with the row's address. The list is the caller's, kept by reference.
 */
public class InternetSearchAdapter extends RecyclerView.Adapter<InternetSearchAdapter.ViewHolder> {

    /**
     * getItemCount reads this list's size on each layout pass, so the owner must call a notify
     * method after changing it.
     */
    private List<InternetSearchItem> mList;

    public InternetSearchAdapter(List<InternetSearchItem> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internet_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the click listener keeps this row's item instead of looking up a position that
        // may have shifted by the time of the tap.
        final InternetSearchItem item = mList.get(position);
        holder.mTitle.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SearchFromInternetClickEvent(item.getUrl()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.item_internet_search_title);
        }
    }
}
