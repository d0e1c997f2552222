/*
 * Shows SecretIdentifier entries in a RecyclerView as rows with a title and a login URL, and turns
 * a tap on a row into a RelevantClickEvent on the default EventBus. The adapter keeps the caller's
 * list by reference, so changes to that list appear only after the adapter is notified.
 */
package com.bravavo.vaultxpm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.event.RelevantClickEvent;
import com.bravavo.vaultxpm.model.SecretIdentifier;

import de.greenrobot.event.EventBus;

import java.util.List;

public class RelevantAdapter extends RecyclerView.Adapter<RelevantAdapter.ViewHolder> {

    private List<SecretIdentifier> mList;

    public RelevantAdapter(List<SecretIdentifier> list) {
        this.mList = list;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SecretIdentifier secretIdentifier = mList.get(position);
        holder.mTitle.setText(secretIdentifier.getTitle());
        holder.mLoginUrl.setText(secretIdentifier.getLoginUrl());
        // A new listener is set on every bind, so a reused row posts the position it is bound to
        // now. That position is an index into the list given to the constructor.
        holder.mRelevantlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new RelevantClickEvent(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_relevant_logins, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // Storing the holder as the view's tag lets code that has only the row view reach its
        // holder.
        view.setTag(holder);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle, mLoginUrl;

        private RelativeLayout mRelevantlayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mRelevantlayout = (RelativeLayout) itemView.findViewById(R.id.relevant_layout);
            mTitle = (TextView) itemView.findViewById(R.id.item_relevant_title);
            mLoginUrl = (TextView) itemView.findViewById(R.id.item_relevant_login_url);
        }
    }

}
