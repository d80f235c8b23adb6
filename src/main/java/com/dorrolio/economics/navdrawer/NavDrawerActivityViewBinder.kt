/*
 * Connects NavDrawerActivity's view fields to its layout and releases them again. bind looks up
 * each view by id in source with an optional lookup, casts it, and stores it in the matching field
 * of the activity. It then returns an InnerUnbinder that holds the same activity. Calling unbind
 * on that object nulls all sixteen fields, and a second call fails.
 */
package com.dorrolio.economics.navdrawer

import butterknife.Unbinder
import butterknife.internal.Finder
import butterknife.internal.ViewBinder
import com.dorrolio.economics.R

// ButterKnife finds this binder by the name "<Activity>$$ViewBinder"
class `NavDrawerActivity$$ViewBinder`<T : NavDrawerActivity> : ViewBinder<T> {

    /**
     * The layout ids sit next to the field names given to castView, so the cast has a field to
     * name if a view has the wrong type.
     */
    override fun bind(finder: Finder, target: T, source: Any): Unbinder {
        val unbinder = InnerUnbinder(target)

        target.toolbar = finder.castView(finder.findOptionalView(source, R.id.toolbar, null), R.id.toolbar, "field 'toolbar'")
        target.contentFl = finder.castView(finder.findOptionalView(source, R.id.content_fl, null), R.id.content_fl, "field 'contentFl'")
        target.navdrawerRv = finder.castView(finder.findOptionalView(source, R.id.navdrawer_rv, null), R.id.navdrawer_rv, "field 'navdrawerRv'")
        target.notificationBtn = finder.castView(finder.findOptionalView(source, R.id.notification_btn, null), R.id.notification_btn, "field 'notificationBtn'")
        target.aboutBtn = finder.castView(finder.findOptionalView(source, R.id.about_btn, null), R.id.about_btn, "field 'aboutBtn'")
        target.disclaimerBtn = finder.castView(finder.findOptionalView(source, R.id.disclaimer_btn, null), R.id.disclaimer_btn, "field 'disclaimerBtn'")
        target.sessionBtn = finder.castView(finder.findOptionalView(source, R.id.session_btn, null), R.id.session_btn, "field 'sessionBtn'")
        target.drawerLayout = finder.castView(finder.findOptionalView(source, R.id.drawerLayout, null), R.id.drawerLayout, "field 'drawerLayout'")
        target.favouritesBtn = finder.castView(finder.findOptionalView(source, R.id.favourites_btn, null), R.id.favourites_btn, "field 'favouritesBtn'")
        // The toolbar title is bound from R.id.title_tv in the activity layout.
        target.toolbarTitleTv = finder.castView(finder.findOptionalView(source, R.id.title_tv, null), R.id.title_tv, "field 'toolbarTitleTv'")
        target.logoIv = finder.castView(finder.findOptionalView(source, R.id.logo_iv, null), R.id.logo_iv, "field 'logoIv'")
        target.searchEt = finder.castView(finder.findOptionalView(source, R.id.search_et, null), R.id.search_et, "field 'searchEt'")
        target.closeIv = finder.castView(finder.findOptionalView(source, R.id.close_iv, null), R.id.close_iv, "field 'closeIv'")
        target.searchContainer = finder.castView(finder.findOptionalView(source, R.id.search_ll, null), R.id.search_ll, "field 'searchContainer'")
        target.menuIv = finder.castView(finder.findOptionalView(source, R.id.menu_iv, null), R.id.menu_iv, "field 'menuIv'")
        target.searchIv = finder.castView(finder.findOptionalView(source, R.id.search_iv, null), R.id.search_iv, "field 'searchIv'")

        return unbinder
    }

    /**
     * Holds the activity only until unbind runs, then drops it, so each unbinder works once.
     */
    protected class InnerUnbinder<T : NavDrawerActivity>(private var target: T?) : Unbinder {

        override fun unbind() {

            // A second unbind throws instead of doing nothing, because target was set to null on
            // the first call.
            val target = this.target ?: throw IllegalStateException("Bindings already cleared.")

            target.toolbar = null
            target.contentFl = null
            target.navdrawerRv = null
            target.notificationBtn = null
            target.aboutBtn = null
            target.disclaimerBtn = null
            target.sessionBtn = null
            target.drawerLayout = null
            target.favouritesBtn = null
            target.toolbarTitleTv = null
            target.logoIv = null
            target.searchEt = null
            target.closeIv = null
            target.searchContainer = null
            target.menuIv = null
            target.searchIv = null

            this.target = null
        }
    }
}
