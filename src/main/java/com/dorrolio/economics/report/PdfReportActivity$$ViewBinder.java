/*
 * Connects a PdfReportActivity to its layout. bind finds the PDF view, the title text, the toolbar
 * and the loading panel by resource id, casts each to its field's type and assigns it, throwing if
 * any one is missing. The returned unbinder nulls all four fields once.
 */
package com.dorrolio.economics.report;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.dorrolio.economics.R;

public class PdfReportActivity$$ViewBinder<T extends PdfReportActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.pdfView = finder.castView(finder.findRequiredView(source, R.id.pdf_view, "field 'pdfView'"), R.id.pdf_view, "field 'pdfView'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.loadingPanel = finder.castView(finder.findRequiredView(source, R.id.loading_panel, "field 'loadingPanel'"), R.id.loading_panel, "field 'loadingPanel'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PdfReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind finds the target already dropped and throws, so the fields are cleared at
      // most once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same four fields that bind sets; a field added to bind needs a matching line
     * here.
     */
    protected void unbind(T target) {
      target.pdfView = null;
      target.titleTv = null;
      target.toolbar = null;
      target.loadingPanel = null;
    }
  }
}
