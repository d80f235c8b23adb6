package com.dorrolio.economics.report;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrolio.economics.models.ReportSection;

import java.util.ArrayList;
import java.util.Objects;

public class OldSectionPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ReportSection> reportSections;

    public OldSectionPagerAdapter(FragmentManager fm, ArrayList<ReportSection> reportSections) {
        super(fm);
        this.reportSections = reportSections;
    }

    @Override
    public Fragment getItem(int position) {
        // The last position, size minus one, is flagged as last so its page has no continuation
        // footer. With 3 sections that is position 2.
        if (position + 1 == getCount()){
            // There are no more sections
            return OldSectionFragment.newInstance(reportSections.get(position), true);
        } else{
            // There are more sections
            return OldSectionFragment.newInstance(reportSections.get(position), false);
        }
    }


    /**
     * Pages are kept under this id, so a section of another report gets a page of its own.
     */
    @Override
    public long getItemId(int position) {
        ReportSection reportSection = reportSections.get(position);
        return Objects.hash(position, reportSection.getTitle(), reportSection.getText());
    }

    @Override
    public int getCount() {
        return reportSections.size();
    }
}
