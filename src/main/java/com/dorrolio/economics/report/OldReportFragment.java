/*
 * Shows one report as a vertical pager of sections, reading the report and its sections from the
 * app-wide data store by the id in the arguments bundle. The host must implement
 * OnSectionRenderedListener, which onAttach checks. The host receives the assets of the first
 * section when the view is created and of each newly selected page afterwards. The toolbar is
 * taken from the host cast to ReportActivity, and updateReportView swaps another report's sections
 * into the existing pager.
 */
package com.dorrolio.economics.report;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.models.Translation;

import java.util.ArrayList;

import timber.log.Timber;

public class OldReportFragment extends ReportBaseFragment {

    @BindView(R.id.sections_vp)
    VerticalViewPager sectionsVp;
    @BindView(R.id.empty_tv)
    TextView emptyTv;

    private Toolbar toolbar;
    private Report report;
    private ArrayList<ReportSection> reportSections;
    Unbinder unbinder;
    private String reportId;
    AssetsFragment assetsFragment;

    private OnSectionRenderedListener onSectionRenderedListener;
    public static final String TAG = "OldReportFragment";
    private OldSectionPagerAdapter oldSectionPagerAdapter;

    /**
     * The id travels in the arguments bundle, so it is still available when the system recreates
     * the fragment.
     */
    public static OldReportFragment newInstance(String reportId) {
        OldReportFragment fragment = new OldReportFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_REPORT_ID", reportId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_old_report_content, container, false);
        // Binding fills sectionsVp and emptyTv, so it must run before either is used below.
        unbinder = ButterKnife.bind(this, view);
        emptyTv.setText(Translation.report.noAssetsData);
        assetsFragment = (AssetsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AssetsFragment.TAG);

        reportId = getArguments().getString("BUNDLE_REPORT_ID");
        report = (Report) App.getInstance().getData().getAllItems().get(reportId);
        // Sections are cast to ArrayList, so the store must hold that list type under this id.
        reportSections = (ArrayList<ReportSection>) App.getInstance().getData().getReportSections().get(reportId);

        toolbar = ((ReportActivity) getActivity()).getToolbar();
        initializeToolbar(toolbar, report);

        oldSectionPagerAdapter = new OldSectionPagerAdapter(getChildFragmentManager(), reportSections);
        sectionsVp.setAdapter(oldSectionPagerAdapter);
        // Keeps two pages on each side of the current one alive, so nearby sections are not
        // rebuilt while paging.
        sectionsVp.setOffscreenPageLimit(2);
        sectionsVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Timber.tag(TAG).d("new page on the screen");
                // Reads the current reportSections field, so after updateReportView the selected
                // position indexes the new report's sections.
                onSectionRenderedListener.onSectionRendered(reportSections.get(position).getAssets());

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // onPageSelected does not fire for the page shown first, so the first section's assets are
        // sent here; an empty list shows the empty text instead and sends nothing.
        if (reportSections.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        } else {
            onSectionRenderedListener.onSectionRendered(reportSections.get(0).getAssets());
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a message naming
        // it, rather than at the first page change.
        try {
            onSectionRenderedListener = (OnSectionRenderedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSectionRenderedListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields when the view is destroyed, since the fragment instance can
        // outlive its view.
        unbinder.unbind();
    }

    /**
     * Replaces the adapter instead of updating it. Unlike onCreateView, it neither sends the first
     * section's assets nor toggles the empty text, and it leaves the reportId field unchanged.
     */
    public void updateReportView(String reportId) {
        report = (Report) App.getInstance().getData().getAllItems().get(reportId);
        reportSections = (ArrayList<ReportSection>) App.getInstance().getData().getReportSections().get(reportId);

        updateToolbarTitle();
        oldSectionPagerAdapter = new OldSectionPagerAdapter(getChildFragmentManager(), reportSections);
        sectionsVp.setAdapter(oldSectionPagerAdapter);
    }

    /**
     * Relies on toolbar having been set in onCreateView and report having been loaded.
     */
    public void updateToolbarTitle() {
        TextView tvTitle = toolbar.findViewById(R.id.title_tv);
        tvTitle.setText(report.getTitle());
    }


    public interface OnSectionRenderedListener {
        void onSectionRendered(ArrayList<Asset> assets);
    }
}
