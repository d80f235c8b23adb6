/*
 * Supplies the gallery pager with one page per asset, each a new item fragment built from the
 * asset at that index and the shared layout flag. It stores the caller's list reference, so the
 * count and the pages follow that list.
 */
package com.dorrolio.economics.report.gallery;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorrolio.economics.models.Asset;

import java.util.ArrayList;

public class GalleryAdapter extends FragmentPagerAdapter
{
    private ArrayList<Asset> assets;
    private boolean isReportType2;



    public GalleryAdapter(FragmentManager fm, ArrayList<Asset> assets, boolean isReportType2)
    {
        super(fm);
        this.assets = assets;
        this.isReportType2 = isReportType2;
    }


    @Override
    public Fragment getItem(int position)
    {
        return GalleryItemFragment.newInstance(assets.get(position), isReportType2);
    }

    @Override
    public int getCount()
    {
        return assets.size();
    }
}
