/*
 * Sizes the text to as many whole lines as fit in the view's height and ends the last visible line
 * with an ellipsis. onSizeChanged redoes this on every resize.
 */
package com.dorrolio.economics.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MaxLinesTextView extends TextView {

    public MaxLinesTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaxLinesTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxLinesTextView(final Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int lineHeight = getLineHeight();
        // Integer division drops a partial line: a height of 100 px with a line height of 30 gives
        // 3 lines. A height below one line gives 0, and then nothing changes.
        final int maxLines = h / lineHeight;
        if (maxLines > 0 && getLineCount() != maxLines) {
            setLines(maxLines);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
