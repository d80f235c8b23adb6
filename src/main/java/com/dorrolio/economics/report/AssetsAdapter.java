/*
 * Binds a list of assets to list rows, each showing a caption and an image loaded with Glide. The
 * image URL comes from the video link, turned into a YouTube thumbnail address, when that link is
 * present; otherwise it comes from the thumbnail field. A tap on the picture reports the holder's
 * current position to the listener. A long press is wired only for thumbnail assets. The list is
 * held by reference, so the owner changes it in place and then notifies the adapter.
 */
package com.dorrolio.economics.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Asset;
import com.dorrolio.economics.utils.VideoLinks;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Same list object the caller passed in, not a copy, so rows reflect whatever the owner puts
     * into it.
     */
    private ArrayList<Asset> assets;
    private OnAssetClickedListener onAssetClickedListener;

    public AssetsAdapter(Context context, ArrayList<Asset> assets, OnAssetClickedListener onAssetClickedListener) {
        this.context = context;
        this.assets = assets;
        this.onAssetClickedListener = onAssetClickedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section_asset, parent, false);
        return new AssetViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        AssetViewHolder assetViewHolder = (AssetViewHolder) holder;
        final Asset asset = assets.get(position);

        assetViewHolder.assetNameTv.setText(asset.getCaption());
        // A recycled holder drops the long press of the asset it showed before.
        assetViewHolder.pictureIv.setOnLongClickListener(null);

        String url = "";
        // A video link wins over a thumbnail; a null or blank link falls through to the thumbnail
        // check.
        if(asset.getVideoLink() != null && StringUtils.isNotBlank(asset.getVideoLink())) {
            // Build a YouTube thumbnail URL from the video link
            String tempUrl = "http://img.youtube.com/vi/[videoId]/0.jpg";
            if(asset.getVideoLink().startsWith("https://")) {
                tempUrl = tempUrl.replace("[videoId]", VideoLinks.videoId(asset.getVideoLink()));
            }
            else {
                tempUrl = tempUrl.replace("[videoId]", asset.getVideoLink());
            }
            url = tempUrl;
        }
        else if(asset.getThumbnail() != null && StringUtils.isNotBlank(asset.getThumbnail())) {
            url = asset.getThumbnail();
            // This captures the position given at bind time, whereas the tap handler reads
            // getAdapterPosition() at click time.
            assetViewHolder.pictureIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onAssetClickedListener.onAssetLongClicked(position);
                    return true;
                }
            });
        }

        // Runs on every bind, even when url is still empty, so a recycled view gets a new request
        // in place of its previous image; RESOURCE caches the decoded result on disk.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(assetViewHolder.pictureIv);
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    private class AssetViewHolder extends RecyclerView.ViewHolder {

        private ImageView pictureIv;
        private TextView assetNameTv;

        public AssetViewHolder(View itemView) {
            super(itemView);

            pictureIv = itemView.findViewById(R.id.picture_iv);
            assetNameTv = itemView.findViewById(R.id.asset_name_tv);


            // Set once per holder rather than on each bind, because the position is looked up when
            // the click happens; getAdapterPosition() returns NO_POSITION (-1) if the holder is no
            // longer bound.
            pictureIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAssetClickedListener.onAssetClicked(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Both callbacks receive positions in the list given to the constructor.
     */
    public interface OnAssetClickedListener {
        void onAssetClicked(int position);
        void onAssetLongClicked(int position);
    }
}
