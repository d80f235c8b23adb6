package com.dorrolio.economics.report;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorrolio.economics.BaseActivity;
import com.dorrolio.economics.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import timber.log.Timber;

/**
 * Plays one YouTube video, whose id comes in the "BUNDLE_VIDEO_ID" extra, in a full screen web view
 * showing YouTube's embed page.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    @BindView(R.id.video_wv)
    WebView videoWv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        ButterKnife.bind(this);

        // Without the extra there is nothing to play, so the screen closes.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("BUNDLE_VIDEO_ID")) {
            onBackPressed();
            return;
        }
        String videoId = getIntent().getExtras().getString("BUNDLE_VIDEO_ID");
        Timber.tag(TAG).d("Playing video with id === " + videoId);

        // The embed page runs its player in JavaScript and keeps its state in DOM storage; the
        // chrome client lets the web view play HTML5 video.
        videoWv.getSettings().setJavaScriptEnabled(true);
        videoWv.getSettings().setDomStorageEnabled(true);
        videoWv.setWebChromeClient(new WebChromeClient());
        videoWv.loadUrl("https://www.youtube.com/embed/" + videoId);
    }

    @Override
    protected void onDestroy() {
        // Stops the playback together with the screen.
        if (videoWv != null) {
            videoWv.destroy();
        }
        super.onDestroy();
    }
}
