/*
 * Lists drawer options as text rows and reports taps as adapter positions. Row 0 always shows the
 * translated home label instead of an item title, and other rows show the title of the item at the
 * same index. Because the row count equals the list size, the list's first element fills the home
 * slot and its own title is never displayed.
 */
package com.dorrolio.economics.navdrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Translation;

import java.util.ArrayList;

/**
 * RecyclerView Adapter for the navigation drawer items
 */

public class NavDrawerAdapter extends RecyclerView.Adapter<NavDrawerAdapter.ViewHolder> {
    /**
     * Read by index in onBindViewHolder; its size sets the row count.
     */
    ArrayList<BaseItem> baseItems;
    OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick(int position);
    }

    public NavDrawerAdapter(ArrayList<BaseItem> items, OnClickListener onClickListener) {
        this.baseItems = items;
        this.onClickListener = onClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView optionTv;

        public ViewHolder(View itemView) {
            super(itemView);
            optionTv = itemView.findViewById(R.id.menu_option_tv);
            // A tap passes only the holder's current adapter position, so the listener has to map
            // it back to the list itself, with 0 meaning home.
            optionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navdrawer, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0) {
            //it's home
            holder.optionTv.setText(Translation.sidemenu.home);
        } else {
            holder.optionTv.setText(baseItems.get(position).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return baseItems.size();
    }
}
