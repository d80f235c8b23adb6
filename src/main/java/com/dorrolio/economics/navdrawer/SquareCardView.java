/*
 * A CardView that always measures itself as a square, passing one EXACTLY size to CardView for
 * both width and height.
 */
package com.dorrolio.economics.navdrawer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class SquareCardView extends CardView {

    public SquareCardView(Context context) {
        super(context);
    }

    public SquareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Use the fixed width as the side length; otherwise fall back to the
        // height when it is fixed or not larger than the width.
        final int sideSize;
        // A fixed, positive width wins. Without one, the height is used when it is fixed and
        // positive or when the width is not larger. For example, width EXACTLY 300 and height
        // EXACTLY 500 give a 300 by 300 card, and width AT_MOST 400 with height EXACTLY 250 give
        // 250 by 250.
        if ((widthMode != MeasureSpec.EXACTLY || widthSize <= 0)
                && ((heightMode == MeasureSpec.EXACTLY && heightSize > 0) || widthSize >= heightSize)) {
            sideSize = heightSize;
        } else {
            sideSize = widthSize;
        }
        final int squareMeasureSpec = MeasureSpec.makeMeasureSpec(sideSize,
                MeasureSpec.EXACTLY);

        // Both dimensions get the same EXACTLY spec, so the children are laid out inside the
        // square and not in the space first offered.
        super.onMeasure(squareMeasureSpec, squareMeasureSpec);
    }
}
