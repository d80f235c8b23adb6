/*
 * Shows the top folders as tabs over a ViewPager. The folder list comes from the shared App data,
 * and TabsAdapter turns it into pages through the child fragment manager, so the pages live inside
 * this fragment. setupWithViewPager then builds one tab per page with the adapter's titles. A left
 * margin is added to each tab view after that, so it must run once the tabs exist.
 */
package com.dorrolio.economics.navdrawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.dorrolio.economics.App;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.BaseItem;

import java.util.ArrayList;

public class TopFragment extends Fragment {
    public static final String TAG = "TopFragment";
    TabLayout tabLayout;
    ViewPager foldersVp;
    private Unbinder unbinder;
    private TabsAdapter tabsAdapter;
    private ArrayList<BaseItem> topFolders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        topFolders = App.getInstance().getData().getTopFolders();

        //Viewpager setup
        tabsAdapter = new TabsAdapter(topFolders, getChildFragmentManager());
        foldersVp.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(foldersVp);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Assumes the first child of the TabLayout is a ViewGroup that holds the tab views in
            // tab order.
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            // getDimension returns pixels as a float and intValue truncates it, so 8.6 px gives an
            // 8 px left margin; the other three margins are set to 0.
            Float tabMargin = getContext().getResources().getDimension(R.dimen.tab_margin);
            p.setMargins(tabMargin.intValue(), 0, 0, 0);
            // Changing the layout params alone does not update the tab on screen, so a new layout
            // pass is requested.
            tab.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
