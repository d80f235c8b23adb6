package com.dorrolio.economics.report;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Report;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of the report fragments. It fills the host activity's toolbar with the report title and the
 * share and favourite actions, which work as on the PDF screen.
 */
public abstract class ReportBaseFragment extends Fragment {

    /**
     * The toolbar belongs to the activity, so its menu is inflated only the first time; later calls
     * only refresh the title, the favourite icon and the click handling for the given report.
     */
    protected void initializeToolbar(Toolbar toolbar, final Report report) {
        TextView titleTv = toolbar.findViewById(R.id.title_tv);
        titleTv.setText(report.getTitle());

        if (toolbar.getMenu().size() == 0) {
            // Share is item 0 and favourite item 1 of menu_share_favourite.
            toolbar.inflateMenu(R.menu.menu_share_favourite);
        }

        final MenuItem favouriteItem = toolbar.getMenu().findItem(R.id.action_favourite);
        loadFavouriteStatus(favouriteItem, report);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_favourite) {
                    updateFavouriteStatus(favouriteItem, report);
                } else if (item.getItemId() == R.id.action_share) {
                    shareReport(report);
                }
                // Returning false leaves the click unconsumed, as on the PDF screen.
                return false;
            }
        });
    }

    private void loadFavouriteStatus(MenuItem item, Report report) {
        // Membership uses Report equality, which compares ids.
        if (App.getInstance().getData().getFavouriteReports().contains(report)) {
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_24px));
        } else {
            item.setIcon(getResources().getDrawable(R.drawable.ic_favorite_border_24px));
        }
    }

    private void updateFavouriteStatus(MenuItem item, Report report) {
        if (App.getInstance().getData().getFavouriteReports().contains(report)) {
            App.getInstance().getData().getFavouriteReports().remove(report);
        } else {
            App.getInstance().getData().getFavouriteReports().add(report);
        }
        loadFavouriteStatus(item, report);

        App.getInstance().saveDataAsync();
    }

    private void shareReport(Report report) {
        // These reports are read in the app, so their web link is shared; a report without one
        // shares its PDF link (or none). The text is the subheader, a blank line, the link, a blank line,
        // then the publisher line, the same form as the PDF screen's share.
        String shareUrl = StringUtils.isNotBlank(report.getReportUrlLink()) ? report.getReportUrlLink() : StringUtils.defaultString(report.getReportPdfLink());
        String shareBody = "[shareUrl]" + "\n\n" +
                "By Example Publisher - http://www.publisher.example/";
        shareBody = report.getSubheader() + "\n\n" + shareBody.replace("[shareUrl]", shareUrl);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, report.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
