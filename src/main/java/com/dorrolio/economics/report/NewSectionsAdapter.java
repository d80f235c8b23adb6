/*
 * Renders a list of report sections in a RecyclerView and picks one of three row layouts for each
 * section from its section type string. Text sections show a title and an HTML body in a WebView.
 * Picture sections show a Glide-loaded image with an optional caption. Every other type is treated
 * as a YouTube video and shown as a thumbnail with a play button. getItemViewType maps each
 * section to a type code, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it. Taps are not handled here: they go to the three listener interfaces passed to the
 * constructor.
 */
package com.dorrolio.economics.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrolio.economics.R;
import com.dorrolio.economics.models.Deeplink;
import com.dorrolio.economics.models.ReportSection;
import com.dorrolio.economics.utils.VideoLinks;

import dk.taltaren.controllers.NScreenParameters;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class NewSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Thumbnail address for the video row bound most recently; it is overwritten on every video
     * bind, so it only holds a meaningful value during onBindViewHolder.
     */
    String imageUrl = "";
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct from each other.
     */
    private final int TYPE_TEXT = 1;
    private final int TYPE_PICTURE = 2;
    private final int TYPE_VIDEO = 3;
    /**
     * X coordinate of the last ACTION_DOWN on any text row's WebView, shared by all text rows;
     * later move, up and cancel events are pinned to it so the page cannot be dragged sideways.
     */
    float m_downX;

    /**
     * Held by reference from the constructor; the click listeners index straight into this list
     * with the holder's current adapter position.
     */
    private ArrayList<ReportSection> reportSections;
    private Context context;
    private OnLinkClickListener onLinkClickListener;
    private OnVideoPlayBtnCLickListener onVideoPlayBtnCLickListener;
    private OnPictureCLickListener onPictureCLickListener;

    public NewSectionsAdapter(Context context, ArrayList<ReportSection> reportSections, OnVideoPlayBtnCLickListener onVideoPlayBtnCLickListener, OnPictureCLickListener onPictureCLickListener, OnLinkClickListener onLinkClickListener) {
        this.context = context;
        this.reportSections = reportSections;
        this.onVideoPlayBtnCLickListener = onVideoPlayBtnCLickListener;
        this.onPictureCLickListener = onPictureCLickListener;
        this.onLinkClickListener = onLinkClickListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TEXT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_report_section_text, parent, false);
            return new SectionTextViewHolder(v);
        } else if (viewType == TYPE_PICTURE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_report_section_picture, parent, false);
            return new SectionPictureViewHolder(v);
        } else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_report_section_video, parent, false);
            return new SectionVideoViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportSection reportSection = reportSections.get(position);
        if (holder.getItemViewType() == TYPE_TEXT) {
            // Wraps the section's HTML in a style rule that lets long link text break and in a
            // grey font tag; the text is substituted as is, so markup inside it is rendered rather
            // than escaped.
            String htmlText = "<style>a{word-wrap:break-word;}</style><font color='#7d7d7d'>[htmlContent]</font>".replace("[htmlContent]", reportSection.getText());
            SectionTextViewHolder sectionTextViewHolder = (SectionTextViewHolder) holder;
            sectionTextViewHolder.textTitleTv.setVisibility(View.VISIBLE);
            sectionTextViewHolder.textTitleTv.setText(reportSection.getTitle());
            sectionTextViewHolder.webView.setVisibility(View.VISIBLE);
            // A null base URL loads the string directly as page content; link taps inside it reach
            // the WebViewClient set up in SectionTextViewHolder.
            sectionTextViewHolder.webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
        } else if(holder.getItemViewType() == TYPE_PICTURE) {
            String caption = reportSection.getTitle();
            final SectionPictureViewHolder sectionPictureViewHolder = (SectionPictureViewHolder) holder;
            // A missing or blank title hides the caption, which also clears a caption left on a
            // holder recycled from a row that had one.
            if (caption != null && !StringUtils.isBlank(caption)) {
                sectionPictureViewHolder.captionTv.setVisibility(View.VISIBLE);
                sectionPictureViewHolder.captionTv.setText(caption);
            } else {
                sectionPictureViewHolder.captionTv.setVisibility(View.GONE);
            }
            // On tablets the image is set to screen width minus 128 dp; for example at density 2.0
            // on a 1600 px wide screen the padding is 256 px and the width 1344 px. On phones the
            // layout's width is left alone.
            if(NScreenParameters.isTablet(context)){
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int padding = (int) (128 * metrics.density);
                int pictureWidth = metrics.widthPixels - padding;
                sectionPictureViewHolder.pictureIv.getLayoutParams().width = pictureWidth;
            }
            // Glide caches the decoded resource on disk. The listener only hides the loading panel
            // once the image is ready and returns false, so Glide still puts the drawable into the
            // view; on failure nothing is changed here.
            Glide.with(context).load(reportSection.getImagePath()).diskCacheStrategy(DiskCacheStrategy.RESOURCE).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    sectionPictureViewHolder.loadingPanel.setVisibility(View.GONE);
                    return false;
                }
            }).into(sectionPictureViewHolder.pictureIv);
        }else{
            final SectionVideoViewHolder sectionVideoViewHolder = (SectionVideoViewHolder) holder;
            if(reportSection.getYoutubeVideoId().startsWith("https://")){
                imageUrl =  "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]",VideoLinks.videoId(reportSection.getYoutubeVideoId()));
            }else{
                imageUrl =  "http://img.youtube.com/vi/[videoId]/0.jpg".replace("[videoId]",reportSection.getYoutubeVideoId());
            }

            if(NScreenParameters.isTablet(context)){
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int padding = (int) (128 * metrics.density);
                int pictureWidth = metrics.widthPixels - padding;
                sectionVideoViewHolder.videoIv.getLayoutParams().width = pictureWidth;
            }
            // Each bind first shows the spinner and hides the play button, because a recycled
            // holder may still show the previous row's state; both flip only when the thumbnail is
            // ready, so a failed load keeps the play button hidden.
            sectionVideoViewHolder.loadingPanel.setVisibility(View.VISIBLE);
            sectionVideoViewHolder.playBtnContainer.setVisibility(View.GONE);
            Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    sectionVideoViewHolder.loadingPanel.setVisibility(View.GONE);
                    sectionVideoViewHolder.playBtnContainer.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(sectionVideoViewHolder.videoIv);
        }
    }

    @Override
    public int getItemCount() {
        return reportSections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Section types are compared case-sensitively; any string other than text or picture falls
        // back to video, and a null type makes equals throw.
        ReportSection reportSection = reportSections.get(position);
        if (reportSection.getSectionType().equals("text")) {
            return TYPE_TEXT;
        } else if (reportSection.getSectionType().equals("picture")) {
            return TYPE_PICTURE;
        } else{
            return TYPE_VIDEO;
        }
    }

    /**
     * Field initializers run right after super(v) has set itemView, so the lookups below find
     * views in the inflated row.
     */
    private class SectionTextViewHolder extends RecyclerView.ViewHolder {

        private TextView textTitleTv = itemView.findViewById(R.id.section_title_tv);
        private WebView webView = itemView.findViewById(R.id.text_webview);

        public SectionTextViewHolder(View v) {
            super(v);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null && url.startsWith("deeplink://")) {
                        onLinkClickListener.onLinkClicked(new Deeplink(url));
                        return true;
                    }

                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }

                    return false;
                }
            });

            webView.setHorizontalScrollBarEnabled(false);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Events with two or more pointers are consumed here, so the WebView never
                    // sees multi-finger gestures such as pinch.
                    if (event.getPointerCount() > 1) {
                        //Multi touch detected
                        return true;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // save X coordinate
                            m_downX = event.getX();
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_MOVE: {
                            // set x so that it doesn't move
                            event.setLocation(m_downX, event.getY());
                            break;
                        }
                    }

                    // Returning false passes the rewritten event on to the WebView's own handling,
                    // so taps and vertical scrolling still work.
                    return false;
                }
            });
        }
    }

    private class SectionPictureViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureIv;
        private RelativeLayout loadingPanel;
        private TextView captionTv;

        public SectionPictureViewHolder(View v) {
            super(v);
            pictureIv = v.findViewById(R.id.picture_iv);
            loadingPanel = v.findViewById(R.id.loading_panel);
            captionTv = v.findViewById(R.id.caption_tv);
            pictureIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at click time rather than the
                    // position it was bound at, so the section matches the current list.
                    onPictureCLickListener.onPictureClicked(reportSections.get(getAdapterPosition()));
                }
            });
            pictureIv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onPictureCLickListener.onPictureLongClicked(reportSections.get(getAdapterPosition()));
                    // Returning false leaves the long click unconsumed, so Android may still
                    // deliver a normal click when the finger lifts.
                    return false;
                }
            });
        }
    }

    private class SectionVideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView videoIv;
        private FrameLayout mediaContainer;
        private FrameLayout playBtnContainer;
        private RelativeLayout loadingPanel;
        public SectionVideoViewHolder(View v) {
            super(v);
            mediaContainer = v.findViewById(R.id.media_container_rl);
            videoIv = v.findViewById(R.id.video_iv);
            playBtnContainer = v.findViewById(R.id.play_container_fl);
            loadingPanel = v.findViewById(R.id.loading_panel);
            playBtnContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the stored value unchanged, which may be a full https link rather
                    // than a bare id, unlike the thumbnail lookup in onBindViewHolder.
                    onVideoPlayBtnCLickListener.onVideoPlayBtnClick(reportSections.get(getAdapterPosition()).getYoutubeVideoId());
                }
            });

        }
    }

    public interface OnLinkClickListener {
        void onLinkClicked(Deeplink deeplink);
    }

    public interface OnVideoPlayBtnCLickListener {
        void onVideoPlayBtnClick(String videoId);
    }

    public interface OnPictureCLickListener {
        void onPictureClicked(ReportSection reportSection);
        void onPictureLongClicked(ReportSection reportSection);
    }

}
