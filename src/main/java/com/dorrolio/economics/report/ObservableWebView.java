/*
 * WebView that forwards every scroll change to a single optional listener after the normal scroll
 * handling has run; setting a new listener replaces the old one, and null turns forwarding off.
 */
package com.dorrolio.economics.report;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    private OnScrollChangeListener onScrollChangeListener;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener sees the new offsets in l and t and the
        // previous ones in oldl and oldt.
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.onScrollChangeListener != null) {
            this.onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public void setScrollWebViewListener(OnScrollChangeListener scrollWebViewListener) {
        this.onScrollChangeListener = scrollWebViewListener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return this.onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int l, int t, int oldl, int oldt);
    }
}
