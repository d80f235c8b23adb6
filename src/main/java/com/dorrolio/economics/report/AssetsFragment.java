/*
 * Shows a report's assets in a vertical list, with a message in place of the list when there are
 * none. The host creates the fragment through newInstance(reportId) and pushes data with
 * updateAssetsList. That call must come after onCreateView, which builds the list, the adapter and
 * the bound views. A tap opens GalleryActivity at the tapped item. A long press asks for storage
 * permission, or confirms saving that asset's large image to the device.
 */
package com.dorrolio.economics.report;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.report.gallery.GalleryActivity;
import com.dorrolio.economics.utils.ImageSaver;

import java.util.ArrayList;

import timber.log.Timber;

public class AssetsFragment extends Fragment {

    public static final String TAG = "AssetsFragment";

    @BindView(R.id.assets_rv) RecyclerView assetsRv;
    @BindView(R.id.empty_tv) TextView emptyTv;

    private ArrayList<Asset> assets;
    private String reportId;
    private AssetsAdapter assetsAdapter;
    private Unbinder unbinder;
    /**
     * Last bitmap loaded for saving; only the Glide callback sets it, and the permission result
     * reuses it.
     */
    private Bitmap imageBitmap;

    /**
     * Class constructor
     */
    public AssetsFragment() {

    }

    /**
     * This method is used to create a new instance of {@link AssetsFragment}
     * @param reportId Report identifier
     * @return Newly created {@link AssetsFragment}
     */
    public static AssetsFragment newInstance(String reportId) {

        // Create new fragment instance
        AssetsFragment fragment = new AssetsFragment();

        // Set bundle arguments
        Bundle args = new Bundle();
        // Read back in onCreateView, and the same key is passed on to GalleryActivity.
        args.putString("BUNDLE_REPORT_ID", reportId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate view
        View view = inflater.inflate(R.layout.fragment_report_assets, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        reportId = getArguments().getString("BUNDLE_REPORT_ID");

        // Initialize element list
        assets = new ArrayList<>();

        // Initialize adapter
        assetsAdapter = new AssetsAdapter(
                requireActivity(),
                assets,
                new AssetsAdapter.OnAssetClickedListener() {
                    @Override public void onAssetClicked(final int position) {
                        // Show log
                        Timber.tag(TAG).d("Asset selected");

                        // Go to asset details screen
                        Intent intent = new Intent(requireActivity(), GalleryActivity.class);
                        intent.putExtra("BUNDLE_REPORT_ID", reportId);
                        intent.putExtra("BUNDLE_ASSET_POSITION", position);
                        // The whole list goes as one extra next to the tapped position, so the
                        // gallery can open on that item.
                        intent.putExtra("BUNDLE_ASSETS", assets);
                        startActivity(intent);
                    }

                    @Override public void onAssetLongClicked(final int position) {
                        showConfirmationDialog(position);
                    }
                }
        );

        // Initialize Recycler View
        assetsRv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        assetsRv.setAdapter(assetsAdapter);

        return view;
    }

    private void showConfirmationDialog(final int position) {

        // Without the permission it only requests it and returns, so the dialog is not shown on
        // this long press.
        if(ActivityCompat.checkSelfPermission (requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // 111 is the request code matched in onRequestPermissionsResult.
            requestPermissions(permissions, 111);
            return;
        }

        new AlertDialog.Builder(requireActivity(), R.style.DialogStyle)
                .setTitle(Translation.report.saveImageDialogTitle)
                .setMessage(Translation.report.saveImageDialogMessage)
                .setPositiveButton(Translation.report.saveImageDialogConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loads the asset's large image, not the row thumbnail; saving happens
                        // asynchronously once the bitmap is ready.
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(assets.get(position).getLargeImage())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        imageBitmap = resource;
                                        ImageSaver.saveImageToDevice(requireActivity(), imageBitmap);
                                    }
                                });
                    }
                })
                .setNegativeButton(Translation.report.saveImageDialogCancel, null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // An empty grantResults, as from a cancelled request, counts as denied and nothing
                // is saved.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageSaver.saveImageToDevice(requireActivity(), imageBitmap);
                }
                break;
            }
        }
    }

    /**
     * This method is used to update assets list
     */
    public void updateAssetsList(ArrayList<Asset> newAssets) {
        // Clears and refills the shared list rather than replacing the field, which would leave
        // the adapter on the old list; passing the same list object empties it before addAll,
        // giving zero items.
        assets.clear();
        assets.addAll(newAssets);
        // Full refresh of every row, with no per-item change animations.
        assetsAdapter.notifyDataSetChanged();

        // Needs the view to exist, since emptyTv and assetsAdapter are null before onCreateView.
        if(assets.size() == 0) {
            emptyTv.setVisibility(View.VISIBLE);
        }
        else {
            emptyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only calls super, so the list is not saved; after recreation it starts empty until the host
     * pushes data again.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null; a second unbind without a new bind would throw.
        unbinder.unbind();
    }
}
