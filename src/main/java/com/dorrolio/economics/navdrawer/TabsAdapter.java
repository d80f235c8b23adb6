/*
 * Supplies the pages and tab titles of a ViewPager from a list of items; the count and every title
 * come from that list, which is kept by reference rather than copied.
 */
package com.dorrolio.economics.navdrawer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrolio.economics.models.BaseItem;

import java.util.ArrayList;

public class TabsAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseItem> baseItems;

    public TabsAdapter(ArrayList<BaseItem> baseItems, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.baseItems = baseItems;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 always shows the latest reports, whatever item sits at index 0, though its title
        // still comes from that item. Every other page shows the content of the item at the same
        // index.
        if (position == 0) {
            return LatestReportsFragment.newInstance();
        } else {
            return ItemContentFragment.newInstance(baseItems.get(position).getId(), true);
        }
    }

    @Override
    public int getCount() {
        return baseItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return baseItems.get(position).getTitle();
    }
}
