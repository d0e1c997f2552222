/*
 * Lists email addresses, each with a toggle button, and keeps mSelectList in step with the
 * toggles. The caller supplies mSelectList and keeps a reference to it, so it can read the chosen
 * addresses afterwards. Binding sets each toggle from whether its address is in that list. A tap
 * on a row flips the toggle and adds or removes the address.
 */
package com.bravavo.vaultxpm.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.views.ToggleImageButton;

import java.util.List;

public class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ViewHolder> {

    private List<String> mAddrList;
    private List<String> mSelectList;

    public ShareItemAdapter(List<String> list, List<String> selList) {
        this.mAddrList = list;
        this.mSelectList = selList;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mEmail.setText(mAddrList.get(position));
        
        String user = mAddrList.get(position);
        // The toggle state comes from mSelectList and not from the holder, so a recycled row shows
        // the selection of its new address rather than the old one.
        holder.mChoose.setSelected(mSelectList.contains(user));
    }

    @Override
    public int getItemCount() {
        return mAddrList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_user_list, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        // The listener is set once, when the holder is created, and reads the address from the
        // row's text at click time. It therefore stays correct after the holder is rebound to
        // another position.
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.mChoose.setSelected(!holder.mChoose.isSelected());
                String user = holder.mEmail.getText().toString();
                // Example: the address "a" is not in the list. A first tap selects the toggle and
                // adds "a". A second tap deselects it, so the else branch removes "a".
                if (holder.mChoose.isSelected() && !mSelectList.contains(user)) {
                    mSelectList.add(user);
                } else {
                    // remove(Object) drops the first equal string and does nothing when the string
                    // is absent.
                    mSelectList.remove(user);
                }
            }
        });
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mEmail;
        private ToggleImageButton mChoose;
        private RelativeLayout mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mItem = (RelativeLayout) itemView.findViewById(R.id.item_share);
            mEmail = (TextView) itemView.findViewById(R.id.item_share_user);
            mChoose = (ToggleImageButton) itemView.findViewById(R.id.item_share_select);
        }
    }

}
