/*
 * Full-screen gallery for one report's assets, where a pager shows one page per asset. A caption,
 * a page count and a row of dot indicators follow the current page. onCreate reads the report id,
 * starting position, asset list and layout flag from the intent extras, and looks the report up in
 * the app data for the title. It then builds the toolbar, adapter, page listener and dots in that
 * order. initializeIndicators must run before updateIndicators, because the latter only recolours
 * dots that already exist, and a share action sends the current page's video link or large image
 * URL as plain text.
 */
package com.dorrolio.economics.report.gallery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.dorrolio.economics.App;
import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Report;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GalleryActivity extends BaseActivity
{
    private static final String TAG = GalleryActivity.class.getSimpleName();

    TextView                  titleTv;
    Toolbar                   toolbar;
    ViewPager                 galleryVp;
    TextView                  assetCaptionTv;
    LinearLayout              indicatorsContainer;
    TextView                  pagesTv;

    /**
     * Tells if this should use the layout_type_2
     */
    private boolean           isType2;
    /**
     * Parent report.
     */
    private Report            report;
    /**
     * This assets parent reportId.
     */
    private String            reportId;
    /**
     * Page to open first, taken from the intent; getInt yields 0 when the extra is absent, which
     * opens the first page.
     */
    private int               assetPosition;
    /**
     * All the assets contained in this report.
     */
    private ArrayList<Asset>  assets = new ArrayList<>();
    private GalleryAdapter    galleryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        ButterKnife.bind(this);


        // Only tablets may rotate; phones are held in portrait.
        if(!NScreenParameters.isTablet(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(getIntent().getExtras() != null)
        {
            reportId = getIntent().getExtras().getString("BUNDLE_REPORT_ID");
            assetPosition = getIntent().getExtras().getInt("BUNDLE_ASSET_POSITION");
            report = (Report) App.getInstance().getData().getAllItems().get(reportId);
            assets = (ArrayList<Asset>) getIntent().getExtras().getSerializable("BUNDLE_ASSETS");
        }
        else
        {
            // Without extras there is no report or asset list to show, so the screen is left and
            // onCreate returns before any view is set up.
            onBackPressed();
            return;
        }

        // A missing flag reads as false, which keeps the default layout.
        if(getIntent().getExtras().getBoolean("BUNDLE_TYPE_2")) { isType2 = true; }

        titleTv.setText(report.getTitle());

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_blue_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Timber.tag(TAG).d("OnClosePressed()");

                GalleryActivity.this.onBackPressed();
            }
        });

        toolbar.inflateMenu(R.menu.menu_share);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override public boolean onMenuItemClick(MenuItem item)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, report.getTitle());

                // The pager index equals the asset index because the adapter pages over this same
                // list.
                Asset asset = assets.get(galleryVp.getCurrentItem());
                String text;

                // A non-blank video link is shared in preference to the image; otherwise the large
                // image URL fills the placeholder in the share text.
                if(asset.getVideoLink() != null && StringUtils.isNotBlank(asset.getVideoLink()))
                {
                    text = "[shareUrl]\n\nBy the Example Aviation Group - http://www.aviation-group.example/".replace("[shareUrl]", asset.getVideoLink());
                }
                else
                {
                    text = "[shareUrl]\n\nBy the Example Aviation Group - http://www.aviation-group.example/".replace("[shareUrl]", asset.getLargeImage());
                }

                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share via"));

                return false;
            }
        });

        galleryAdapter = new GalleryAdapter(getSupportFragmentManager(), assets, isType2);
        galleryVp.setAdapter(galleryAdapter);
        galleryVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

            // Runs on every page change, including the one caused by setCurrentItem below, so
            // caption, count and dots follow the pager.
            @Override public void onPageSelected(int position){
                Timber.tag(TAG).d("View pager updated");
                updateIndicators(position);
            }

            @Override public void onPageScrollStateChanged(int state){}
        });

        initializeIndicators();

        // Moving to a non-zero page fires onPageSelected, which updates the indicators. Page 0 is
        // already current, so no selection event comes and updateIndicators(0) must be called
        // directly.
        if(assetPosition > 0)
        {
            galleryVp.setCurrentItem(assetPosition, true);
        }
        else
        {
            updateIndicators(0);
        }

        // The type 2 layout shows only the caption, centred, with no dots or page count.
        if(isType2)
        {
            indicatorsContainer.setVisibility(View.GONE);
            pagesTv.setVisibility(View.GONE);
            assetCaptionTv.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Shows the asset's caption and a one-based count for position, and marks the dot at the same
     * index active. For 5 assets and position 2, the text reads "3 / 5" and the third dot is
     * active. position must be a valid index into assets, and every child of indicatorsContainer
     * must be an ImageView for the cast below.
     */
    public void updateIndicators(int position)
    {
        assetCaptionTv.setText(assets.get(position).getCaption());

        String pagination = "[pageNumber] / [totalPages]"
                .replace("[pageNumber]", String.valueOf(position + 1))
                .replace("[totalPages]", String.valueOf(assets.size()));

        pagesTv.setText(pagination);

        // Both drawables are fetched once per call and shared by all dots.
        Drawable activeDot = getResources().getDrawable(R.drawable.gallery_indicator_active);
        Drawable inactiveDot = getResources().getDrawable(R.drawable.gallery_indicator_inactive);

        for (int i = 0; i < indicatorsContainer.getChildCount(); i++)
        {
            ImageView imageView = (ImageView) indicatorsContainer.getChildAt(i);

            if(i == position)
            {
                imageView.setImageDrawable(activeDot);
            }
            else
            {
                imageView.setImageDrawable(inactiveDot);
            }
        }
    }

    /**
     * Appends one 8 by 8 pixel dot per asset, with 4 pixels of margin on the left and right. It
     * adds to whatever children the container already has, so each call adds a further full row.
     * The dots get no image here and stay blank until updateIndicators sets one.
     */
    public void initializeIndicators()
    {
        Timber.tag(TAG).d("container number of children before === " + indicatorsContainer.getChildCount());

        for(int i = 0; i < assets.size(); i++)
        {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
            params.setMargins(4, 0, 4, 0);
            imageView.setLayoutParams(params);
            indicatorsContainer.addView(imageView);
        }

        Timber.tag(TAG).d("container number of children after === " + indicatorsContainer.getChildCount());
    }
}
