// Stand-in for com.github.barteksc.pdfviewer.PDFView, a PDF renderer that no registry serves. It
// renders no pages: it shows the name of the loaded file, so a screen shows which PDF it opened.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.File;

public class PDFView extends View
{
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private File file;

    public PDFView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public Configurator fromFile(File file)
    {
        return new Configurator(file);
    }

    private void load(File file)
    {
        this.file = file;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (file != null)
            canvas.drawText(file.getName(), getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    /**
     * Collects the options of one load; load() shows the file.
     */
    public class Configurator
    {
        private final File file;

        private Configurator(File file)
        {
            this.file = file;
        }

        /**
         * Accepted for the real API; the stand-in shows no pages to open at or swipe through.
         */
        public Configurator defaultPage(int defaultPage)
        {
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe)
        {
            return this;
        }

        public void load()
        {
            PDFView.this.load(file);
        }
    }
}
