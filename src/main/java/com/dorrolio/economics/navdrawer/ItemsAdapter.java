/*
 * Renders a flat list of folders, section headers and reports as three kinds of RecyclerView rows,
 * and passes taps on folder and report cards to a callback. The list given to the constructor is
 * held by reference, so the owner changes its contents and then calls notifyDataSetChanged.
 * getItemViewType picks the row kind from the item's class, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it from the item at that position.
 */
package com.dorrolio.economics.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;
import com.dorrolio.economics.models.Folder;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.SectionHeader;
import com.dorrolio.economics.models.Translation;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds are chosen by item class in getItemViewType; any item that is neither a Folder nor
     * a SectionHeader is treated as a report.
     */
    private final int TYPE_FOLDER = 1;
    private final int TYPE_SECTION_HEADER = 2;
    private final int TYPE_REPORT = 3;

    /**
     * The caller's own list instance, read at bind and click time; it is never copied here.
     */
    private ArrayList<BaseItem> baseItems;

    private Context context;

    private OnItemClickListener onItemClickListener;

    public ItemsAdapter(Context context, ArrayList<BaseItem> baseItems, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.baseItems = baseItems;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_FOLDER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_folder, parent, false);
            return new FolderViewHolder(v);
        }

        if (viewType == TYPE_SECTION_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_header, parent, false);

            return new SectionHeaderViewHolder(v);
        }

        // Any view type other than folder or section header falls through to the report layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_report, parent, false);
        return new ReportViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == TYPE_FOLDER) {
            FolderViewHolder h = ((FolderViewHolder) holder);
            h.titleTv.setText(baseItems.get(position).getTitle());

            h.actionTv.setText(Translation.home.seeReports);

            boolean isPrivate = ((Folder) baseItems.get(position)).isPrivate();

            // The lock icon is set on every bind because a holder is reused for other folders.
            if(isPrivate){
                h.privateIcon.setVisibility(View.VISIBLE);
            } else {
                h.privateIcon.setVisibility(View.GONE);
            }

            String imageUrl = ((Folder) baseItems.get(position)).getFolderImage();
            // Folder images are requested at 810 by 540, with the placeholder drawable shown on
            // error. Without a URL, an empty path is loaded so that the placeholder shows.
            if(imageUrl != null) {
                Glide.with(context).load(imageUrl).override(810, 540).error(context.getResources().getDrawable(R.drawable.placeholder)).into(h.folderImage);
            } else {
                Glide.with(context).load("").placeholder(context.getResources().getDrawable(R.drawable.placeholder)).into(h.folderImage);
            }

        } else if (holder.getItemViewType() == TYPE_SECTION_HEADER) {
            SectionHeaderViewHolder h = (SectionHeaderViewHolder) holder;

            h.headerTv.setText(baseItems.get(position).getTitle());
        } else {
            ReportViewHolder h = ((ReportViewHolder) holder);
            Report report = ((Report) baseItems.get(position));
            h.titleTv.setText(report.getTitle());
            // Every bind overwrites all text fields so that a reused holder shows nothing from its
            // previous report.
            h.subHeaderTv.setText(report.getSubheader());
            String summary = report.getReportSummary();

            h.summaryTv.setText(summary);
            h.actionTv.setText(Translation.home.readReport);
        }
    }

    @Override
    public int getItemCount() {
        return baseItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (baseItems.get(position) instanceof Folder) {
            return TYPE_FOLDER;
        }

        if (baseItems.get(position) instanceof SectionHeader) {
            return TYPE_SECTION_HEADER;
        }

        return TYPE_REPORT;
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;

        ImageView folderImage, privateIcon;

        TextView titleTv, actionTv;

        public FolderViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.card_view);
            folderImage = itemView.findViewById(R.id.folder_image_iv);
            privateIcon = itemView.findViewById(R.id.private_iv);
            titleTv = itemView.findViewById(R.id.title_tv);
            actionTv = itemView.findViewById(R.id.action_btn);

            // The listener is attached once per holder and resolves the item through
            // getAdapterPosition at tap time, so a recycled holder reports the item it currently
            // shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(baseItems.get(getAdapterPosition()));
                }
            });

        }
    }

    /**
     * Header rows have no click listener, so taps on them never reach the callback.
     */
    private class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTv;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);

            headerTv = itemView.findViewById(R.id.header_tv);
        }
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout actionCl;

        TextView titleTv, actionTv, subHeaderTv, summaryTv;

        ReportViewHolder(View itemView) {
            super(itemView);

            titleTv = itemView.findViewById(R.id.title_tv);
            subHeaderTv = itemView.findViewById(R.id.subheader_tv);
            summaryTv = itemView.findViewById(R.id.summary_tv);
            actionTv = itemView.findViewById(R.id.action_tv);

            actionCl = itemView.findViewById(R.id.action_cl);

            // Only the action area of a report card responds to taps, not the whole card; the item
            // is resolved at tap time, as for folders.
            actionCl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onClick(baseItems.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Receives the tapped folder or report. ItemContentFragment implements it to open a sub-folder
     * or start a report activity.
     */
    public interface OnItemClickListener {
        void onClick(BaseItem item);
    }
}
