/*
 * Shows up to twelve reports in a RecyclerView. Position 0 uses a larger "important" card and
 * every other position uses the regular latest card. getItemViewType picks the type from the
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder
 * back and fills its image, title, subheader, summary and action label. Both holder classes read
 * the shared reports list when their action area is tapped and hand the report at their current
 * adapter position to the listener passed to the constructor. The list is stored, not copied, so
 * whoever owns it can change its contents and then call notifyDataSetChanged.
 */
package com.dorrolio.economics.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.Translation;

import java.util.ArrayList;

public class LatestReportsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the caller's own list object; items are read by position both when binding and when
     * an action area is clicked.
     */
    private ArrayList<Report> reports;
    private Context context;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    final private int TYPE_IMPORTANT = 1;
    final private int TYPE_NORMAL = 2;
    private OnReportClickListener onReportClickListener;

    /**
     * context is used for Glide requests and resource lookups during binding; the listener
     * receives the Report whose action area was tapped.
     */
    public LatestReportsAdapter(Context context,
                                ArrayList<Report> reports,
                                OnReportClickListener onReportClickListener) {
        this.context = context;
        this.reports = reports;
        this.onReportClickListener = onReportClickListener;
    }

    public interface OnReportClickListener {
        void onClick(Report report);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == TYPE_IMPORTANT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_report_important, parent, false);
            vh = new ReportImportantViewHolder(v);
        } else {
            //ViewType NORMAL comes here ...
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_report_latest, parent, false);
            vh = new ReportLatestViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Report report = reports.get(position);
        if (holder.getItemViewType() == TYPE_IMPORTANT) {
            ReportImportantViewHolder importantViewHolder = (ReportImportantViewHolder) holder;

            String imageurl = report.getReportImage();

            // With a URL, Glide loads it resized to 810 by 540 pixels and shows the placeholder
            // drawable if the load fails.
            if (imageurl != null) {
                Glide.with(context)
                        .load(imageurl)
                        .override(810, 540)
                        .error(context
                                .getResources()
                                .getDrawable(R.drawable.placeholder))
                        .into(importantViewHolder.reportImage);
            } else { //If image url is null, load placeholder image
                // Without a URL, an empty string is loaded with the placeholder set, so the image
                // view shows the placeholder drawable for this row.
                Glide.with(context)
                        .load("")
                        .placeholder(context
                                .getResources()
                                .getDrawable(R.drawable.placeholder))
                        .into(importantViewHolder.reportImage);
            }

            importantViewHolder.titleTv.setText(report.getTitle());
            importantViewHolder.subheaderTv.setText(report.getSubheader());

            String summaryText = report.getReportSummary();
            // Summaries of 255 characters or more get "..." appended, and shorter ones are shown
            // unchanged; for example, a 300-character summary is displayed as 303 characters.
            if (summaryText.length() >= 255) {
                summaryText = summaryText + "...";
            }

            importantViewHolder.summaryTv.setText(summaryText);
            // The action label comes from the Translation strings, not from the report, so every
            // card shows the same text.
            importantViewHolder.actionTv.setText(Translation.home.readReport);
        } else if (holder.getItemViewType() == TYPE_NORMAL) {
            ReportLatestViewHolder latestViewHolder = (ReportLatestViewHolder) holder;
            String imageurl = report.getReportImage();

            latestViewHolder.subheaderTv.setText(report.getSubheader());

            // Same image rule as the important card: the URL is resized to 810 by 540 with a
            // placeholder on error, and a null URL shows the placeholder.
            if (imageurl != null) {
                Glide.with(context)
                        .load(imageurl)
                        .override(810, 540)
                        .error(context
                                .getResources()
                                .getDrawable(R.drawable.placeholder))
                        .into(latestViewHolder.reportImage);
            } else { //If image url is null, load placeholder image
                Glide.with(context)
                        .load("")
                        .placeholder(context
                                .getResources()
                                .getDrawable(R.drawable.placeholder))
                        .into(latestViewHolder.reportImage);
            }

            latestViewHolder.titleTv.setText(report.getTitle());

            String summaryText = report.getReportSummary();
            if (summaryText.length() >= 255) {
                summaryText = summaryText + "...";
            }

            latestViewHolder.summaryTv.setText(summaryText);
            latestViewHolder.actionTv.setText(Translation.home.readReport);
        }
    }

    @Override
    public int getItemCount() {
        // Caps the rows at 12: with 20 reports only indexes 0 to 11 are created and bound, and
        // with 5 reports all 5 show.
        if (reports.size() <= 12) {
            return reports.size();
        } else {
            return 12;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the important card; the fragment's span lookup also makes index 0
        // span the full row.
        if (position == 0) {
            return TYPE_IMPORTANT;
        }
        return TYPE_NORMAL;
    }

    /**
     * Holder for the important card; its child views are looked up once here and reused on every
     * bind.
     */
    private class ReportImportantViewHolder extends RecyclerView.ViewHolder {
        ImageView reportImage;
        TextView subheaderTv;
        TextView titleTv;
        TextView summaryTv;
        ConstraintLayout actionCl;
        TextView actionTv;

        ReportImportantViewHolder(View itemView) {
            super(itemView);

            reportImage = itemView.findViewById(R.id.report_image);
            titleTv = itemView.findViewById(R.id.title_tv);
            subheaderTv = itemView.findViewById(R.id.subheader_tv);
            summaryTv = itemView.findViewById(R.id.summary_tv);
            actionCl = itemView.findViewById(R.id.action_cl);
            actionTv = itemView.findViewById(R.id.action_tv);

            // The report is looked up at click time using the holder's current adapter position,
            // so the click follows the row's present place in the list.
            actionCl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReportClickListener.onClick(reports.get(getAdapterPosition()));
                }
            });
        }

    }

    /**
     * Holder for regular cards, using the same view ids as the important card; action_cl must
     * exist in the layout or setting its click listener fails on a null reference.
     */
    private class ReportLatestViewHolder extends RecyclerView.ViewHolder {
        ImageView reportImage;
        TextView subheaderTv;
        TextView titleTv;
        TextView summaryTv;
        ConstraintLayout actionCl;
        TextView actionTv;

        ReportLatestViewHolder(View itemView) {
            super(itemView);

            reportImage = itemView.findViewById(R.id.report_image);
            titleTv = itemView.findViewById(R.id.title_tv);
            summaryTv = itemView.findViewById(R.id.summary_tv);
            actionCl = itemView.findViewById(R.id.action_cl);
            actionTv = itemView.findViewById(R.id.action_tv);
            subheaderTv = itemView.findViewById(R.id.subheader_tv);


            actionCl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReportClickListener.onClick(reports.get(getAdapterPosition()));
                }
            });
        }

    }
}
