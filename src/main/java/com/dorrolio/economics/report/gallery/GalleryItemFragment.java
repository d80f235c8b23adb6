/*
 * One gallery page showing a single asset. A video asset shows its thumbnail in a plain image
 * view, with a play overlay that opens the video player; an image asset loads its large image as a
 * bitmap into a zoomable view. newInstance packs the asset and layout flag into arguments, which
 * onCreateView reads back before picking the URL, starting the load and attaching click handlers.
 * Long-pressing the zoomable image offers to save the loaded bitmap, asking for storage permission
 * first. onDestroyView cancels loads before unbinding the views they write to.
 */
package com.dorrolio.economics.report.gallery;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.models.Translation;
import com.dorrolio.economics.report.VideoPlayerActivity;
import com.dorrolio.economics.utils.ImageSaver;
import com.dorrolio.economics.utils.VideoLinks;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GalleryItemFragment extends Fragment
{
    private static final String TAG = GalleryItemFragment.class.getSimpleName();

    ImageView     pictureIv;
    FrameLayout   playContainerFl;
    TouchImageView zoomPictureIv;

    private Asset         asset;
    private Unbinder      unbinder;
    /**
     * Decided in onCreateView from the asset; it stays false when the asset has neither a video
     * link nor a large image.
     */
    private boolean       videoAsset;
    private boolean       isType2;
    /**
     * Set only when the image branch's bitmap load finishes; it is the bitmap that both save paths
     * write.
     */
    private Bitmap        imageBitmap;
    /**
     * Kept so onDestroyView can clear this load, which targets no view of its own.
     */
    private SimpleTarget<Bitmap> imageTarget;
    FileOutputStream      fileOutputStream;
    ByteArrayOutputStream byteArrayOutputStream;



    public static GalleryItemFragment newInstance(Asset asset, boolean isType2)
    {
        GalleryItemFragment fragment = new GalleryItemFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_GALLERY_ASSET", asset);
        // The flag is written only when true, and getBoolean reads a missing key as false.
        if(isType2) args.putBoolean("BUNDLE_TYPE_2", true);
        fragment.setArguments(args);

        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_gallery_item, container, false);
        unbinder = ButterKnife.bind(this, view);

        asset = (Asset)getArguments().getSerializable("BUNDLE_GALLERY_ASSET");
        isType2 = getArguments().getBoolean("BUNDLE_TYPE_2");

        String url = "";

        if(asset.getVideoLink() != null && StringUtils.isNotBlank(asset.getVideoLink()))
        {
            videoAsset = true;
            String videoID = asset.getVideoLink();

            if(videoID.startsWith("https://"))
            {
                videoID = VideoLinks.videoId(videoID);
                url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", videoID);
            }
            else
            {
                url = "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]", asset.getVideoLink());
            }
        }
        else if(asset.getLargeImage() != null && StringUtils.isNotBlank(asset.getLargeImage()))
        {
            videoAsset = false;
            url = asset.getLargeImage();
        }

        if(videoAsset)
        {
            Glide.with(requireActivity())
                    .load(url)
                    .listener(new RequestListener<Drawable>()
                    {
                        // The play overlay appears only once the thumbnail has loaded, and
                        // returning false lets Glide still put the drawable into pictureIv. A
                        // failed load leaves the overlay as it was, so this branch offers no play
                        // button.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            playContainerFl.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(pictureIv);

            pictureIv.setVisibility(View.VISIBLE);
            zoomPictureIv.setVisibility(View.GONE);
        }
        else
        {
            // Loading as a bitmap into a target keeps the Bitmap itself for saving, then hands it
            // to the zoomable view.
            imageTarget = Glide.with(requireActivity())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageBitmap = resource;
                            zoomPictureIv.setImageBitmap(imageBitmap);
                        }
                    });

            pictureIv.setVisibility(View.GONE);
            zoomPictureIv.setVisibility(View.VISIBLE);
        }

        // Attached for every asset, but the video branch is the only place that makes the overlay
        // visible. The link is reduced to an id the same way as for the thumbnail.
        playContainerFl.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                String videoID = asset.getVideoLink();

                if(videoID.startsWith("https://"))
                {
                    videoID = VideoLinks.videoId(asset.getVideoLink());
                }

                Timber.tag(TAG).d("User clicked video play btn");
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("BUNDLE_VIDEO_ID", videoID);
                startActivity(intent);
            }
        });

        // Returning false leaves the long press unconsumed.
        zoomPictureIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showConfirmationDialog();
                return false;
            }
        });

        return view;
    }


    /**
     * Without write permission, the request goes out with code 111 and no dialog is shown; a grant
     * then saves directly in onRequestPermissionsResult. With permission already held, the save
     * runs only after the user confirms.
     */
    private void showConfirmationDialog()
    {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(perms, 111);
        }
        else
        {
            new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                    .setTitle(Translation.report.saveImageDialogTitle)
                    .setMessage(Translation.report.saveImageDialogMessage)
                    .setPositiveButton(Translation.report.saveImageDialogConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImageSaver.saveImageToDevice(getActivity(), imageBitmap);
                        }
                    })
                    .setNegativeButton(Translation.report.saveImageDialogCancel, null)
                    .create()
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only request code 111, from showConfirmationDialog, is handled. An empty grantResults,
        // as when the request is interrupted, saves nothing.
        switch(requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageSaver.saveImageToDevice(getActivity(), imageBitmap);
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Loads still running end with the view, whose fields their callbacks use.
        Glide.with(this).clear(pictureIv);
        Glide.with(this).clear(imageTarget);
        // Unbinding nulls the view fields, so it comes after the clears that use pictureIv; a
        // second unbind on the same unbinder throws.
        unbinder.unbind();
    }
}
