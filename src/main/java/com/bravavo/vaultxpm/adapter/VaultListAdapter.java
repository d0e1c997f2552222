/*
 * Renders SecretIdentifier entries in a RecyclerView as either note rows or secret rows. Tapping a
 * note posts VaultListNoteClickEvent. Tapping a secret row animates its height open or closed to
 * show launch and view-detail actions, and each of those posts its own event. Every event, and the
 * long-press record, carries the item's index in SecretManager's shared identifier list, not the
 * adapter position. A long press stores that index, the holder's context menu then offers Delete,
 * and the index can be read back through getClickPosition.
 */
package com.bravavo.vaultxpm.adapter;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavo.vaultxpm.R;
import com.bravavo.vaultxpm.api.SecretManager;
import com.bravavo.vaultxpm.event.VaultDetailClickEvent;
import com.bravavo.vaultxpm.event.VaultLaunchClickEvent;
import com.bravavo.vaultxpm.event.VaultListNoteClickEvent;
import com.bravavo.vaultxpm.model.SecretIdentifier;
import com.bravavo.vaultxpm.utils.DeviceUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VaultListAdapter extends RecyclerView.Adapter<VaultListAdapter.ViewHolder> {

    /**
     * These view types link getItemViewType to onCreateViewHolder, which inflates the note layout
     * or the secret layout to match.
     */
    private static final int TYPE_NOTE = 0;
    private static final int TYPE_SECRET = 1;

    private List<SecretIdentifier> mList;

    private int mClickPosition;

    /**
     * This is the collapsed height, measured from the first secret row that is tapped and then
     * shared by all rows. A value of 0 means it has not been measured yet.
     */
    private int mOriginHeight;

    /**
     * This is the expanded row height in pixels, converted from 115 dp on each onCreateViewHolder
     * call.
     */
    private int mEndAnimValue;

    public VaultListAdapter(List<SecretIdentifier> list) {
        this.mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        SecretIdentifier secretIdentifier = mList.get(position);

        // Any type string other than "note" is treated as a secret.
        return secretIdentifier.getType().equals("note") ? TYPE_NOTE : TYPE_SECRET;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SecretIdentifier secretIdentifier = mList.get(position);
        // Receivers read the posted position as an index into SecretManager's list, which a
        // filtered mList does not share.
        final int index = SecretManager.getInstance().getSecretIdentifierList().indexOf(secretIdentifier);
        if (secretIdentifier.getType().equals("note")) {
            holder.mIcon.setImageResource(R.drawable.valut_icon_note);
            holder.mTitle.setText(secretIdentifier.getTitle());
        } else {
            holder.mIcon.setImageResource(R.drawable.valut_icon_web);
            holder.mTitle.setText(secretIdentifier.getTitle());
            holder.mUsername.setText(secretIdentifier.getUsername());
            // A reused holder may have been expanded for another secret: it starts collapsed.
            holder.mExpandLayout.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        holder.mViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new VaultDetailClickEvent(index));
            }
        });

        holder.mLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new VaultLaunchClickEvent(index));
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mList.get(position).getType().equals("note")) {
                    EventBus.getDefault().post(new VaultListNoteClickEvent(index));
                } else {
                    if (mOriginHeight == 0) {
                        // Example: the first tap on a collapsed row that is 60 px high stores 60.
                        // At density 2 the animation then runs from 60 to 230 px (115 dp), and the
                        // next tap runs from 230 back to 60. Because the height is stored only
                        // once, rows of other heights also collapse to that first value.
                        mOriginHeight = holder.itemView.getHeight();
                    }

                    ValueAnimator animator;
                    if (holder.mExpandLayout.getVisibility() == View.GONE) {
                        animator = ValueAnimator.ofInt(mOriginHeight, mEndAnimValue);
                        // The visibility changes before the animation starts. The actions
                        // therefore appear as soon as the row begins to grow and vanish as soon as
                        // it begins to shrink, and the 100 ms linear animation only drives the row
                        // height.
                        holder.mExpandLayout.setVisibility(View.VISIBLE);
                    } else {
                        animator = ValueAnimator.ofInt(mEndAnimValue, mOriginHeight);
                        holder.mExpandLayout.setVisibility(View.GONE);
                    }
                    animator.setDuration(100);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();
                            // Each frame writes the height into the layout params and then
                            // requests a layout pass, because changing the params alone does not
                            // resize the row.
                            holder.itemView.getLayoutParams().height = value;
                            holder.itemView.requestLayout();
                        }
                    });
                    animator.start();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                setClickPosition(index);
                // Returning false does not consume the long press, so the context menu the holder
                // registered still opens after the index is recorded.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // The long-press listener is cleared when the view is recycled, and the next bind installs
        // a new one with the new index.
        holder.itemView.setOnLongClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view;
        if (type == TYPE_NOTE) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vault_list_note, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vault_list_secret, viewGroup, false);
        }
        mEndAnimValue = DeviceUtils.dipToPixels(viewGroup.getContext(), 115);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        private ImageView mIcon;
        private TextView mTitle;
        private TextView mUsername;
        private LinearLayout mExpandLayout;
        private TextView mLaunch;
        private TextView mViewDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.item_secret_type);
            mTitle = (TextView) itemView.findViewById(R.id.item_secret_title);
            mUsername = (TextView) itemView.findViewById(R.id.item_secret_username);
            mExpandLayout = (LinearLayout) itemView.findViewById(R.id.item_secret_expand_layout);
            mLaunch = (TextView) itemView.findViewById(R.id.item_secret_launch);
            mViewDetail = (TextView) itemView.findViewById(R.id.item_secret_view_detail);
            itemView.setOnCreateContextMenuListener(this);
        }

        /**
         * The menu has a single Delete item with id pop_menu_delete. The row it applies to is the
         * index stored by the long press just before the menu opened.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle("Select the action");
            menu.add(0, R.id.pop_menu_delete, 0, "Delete");// groupId,itemId,order,title
        }
    }

    /**
     * SecretManager list index of the last long-pressed row; it stays 0 until a long press happens.
     */
    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.mClickPosition = clickPosition;
    }
}
