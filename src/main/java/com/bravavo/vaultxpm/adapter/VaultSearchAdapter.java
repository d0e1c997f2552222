/*
 * Renders each SecretIdentifier as a row with its title and username. A tap becomes a
 * VaultSearchItemClickEvent on the default EventBus, carrying that identifier so subscribers need
 * no position lookup.
 */
package com.bravavo.vaultxpm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.event.VaultSearchItemClickEvent;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Vault matches of the search screen: title and username of each secret; a tap posts
 * VaultSearchItemClickEvent with that secret. The list is the caller's, kept by reference.
 */
public class VaultSearchAdapter extends RecyclerView.Adapter<VaultSearchAdapter.ViewHolder> {

    /**
     * Read on every bind and count, so the owner must call a notify method after adding or
     * removing entries.
     */
    private List<SecretIdentifier> mList;

    public VaultSearchAdapter(List<SecretIdentifier> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vault_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the listener posts the identifier bound to this row, even if the
        // list's positions change before the tap.
        final SecretIdentifier secretIdentifier = mList.get(position);
        holder.mTitle.setText(secretIdentifier.getTitle());
        holder.mUsername.setText(secretIdentifier.getUsername());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new VaultSearchItemClickEvent(secretIdentifier));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mUsername;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder rather than on every bind.
            mTitle = (TextView) itemView.findViewById(R.id.item_vault_search_title);
            mUsername = (TextView) itemView.findViewById(R.id.item_vault_search_username);
        }
    }
}
