/*
 * Hosts the app's main screen: a right-hand drawer of folders and menu buttons around a content
 * frame, where TopFragment, ItemContentFragment and SearchResultsFragment take turns through
 * back-stack transactions. onCreate binds views first, then builds the drawer toggle, the folder
 * adapter and every click handler, adds TopFragment on first launch, and checks connectivity and
 * the first-run flag. lastOption records what the content frame shows ("menu", "favourites" or a
 * folder title), so repeated taps only close the drawer. Search runs through a 300 ms debounce
 * into searchContent, which starts a GetSearchReportsTask and sends its results to the visible
 * SearchResultsFragment. onBackPressed and restartToolbar bring the frame back to TopFragment.
 */
package com.dorrolio.economics.navdrawer

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.dorrolio.economics.App
import com.dorrolio.economics.BaseActivity
import com.dorrolio.economics.R
import com.dorrolio.economics.SplashActivity
import com.dorrolio.economics.models.BaseItem
import com.dorrolio.economics.models.Report
import com.dorrolio.economics.models.Translation
import com.dorrolio.economics.notifications.NotificationsActivity
import com.dorrolio.economics.utils.LoginDialog
import com.dorrolio.economics.webservice.APIAsync
import com.dorrolio.economics.webservice.Api
import com.dorrolio.economics.webservice.tasks.GetSearchReportsTask
import com.google.android.material.snackbar.Snackbar
import dk.taltaren.controllers.NKeyboardController
import dk.taltaren.controllers.NScreenParameters
import org.apache.commons.lang3.StringUtils
import timber.log.Timber

class NavDrawerActivity : BaseActivity() {

    /**
     * Backs the drawer adapter. After onCreate prepends the "latest reports" entry, index 0 is
     * that entry and the click handler treats position 0 as the way home.
     */
    private var baseItems: ArrayList<BaseItem>? = null
    private var navDrawerAdapter: NavDrawerAdapter? = null

    // Views are assigned by NavDrawerActivity$$ViewBinder when ButterKnife binds the activity
    @JvmField var toolbar: Toolbar? = null
    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var contentFl: FrameLayout? = null
    @JvmField var navdrawerRv: RecyclerView? = null
    @JvmField var notificationBtn: AppCompatButton? = null
    @JvmField var aboutBtn: AppCompatButton? = null
    @JvmField var disclaimerBtn: AppCompatButton? = null
    @JvmField var sessionBtn: AppCompatButton? = null
    @JvmField var favouritesBtn: TextView? = null
    @JvmField var toolbarTitleTv: TextView? = null
    @JvmField var logoIv: ImageView? = null
    @JvmField var searchEt: EditText? = null
    @JvmField var closeIv: ImageView? = null
    @JvmField var searchContainer: LinearLayout? = null
    @JvmField var menuIv: ImageView? = null
    @JvmField var searchIv: ImageView? = null

    /**
     * Lazy so the toggle is first built in onCreate, after ButterKnife.bind has set drawerLayout.
     * Reading it earlier would pass a null drawer to the toggle.
     */
    private val toggle: ActionBarDrawerToggle by lazy { setupActionBarDrawerToggle() }
    /**
     * True while the search bar and SearchResultsFragment are showing. onBackPressed reads it to
     * close search before popping to TopFragment.
     */
    internal var searchMode: Boolean = false
    /**
     * Activity-private preferences that hold only the first-run flag read in onCreate and written
     * by the welcome dialog.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getPreferences(Context.MODE_PRIVATE)
    }
    /**
     * Empty until the first drawer choice. The position 0 handler treats blank like "menu", so a
     * fresh TopFragment just scrolls its pager.
     */
    private var lastOption: String = ""
    internal var getSearchReportsTask: GetSearchReportsTask? = null
    /**
     * Time of the last "press back again" snackbar. It starts at 0, so the first back press on
     * TopFragment always shows the snackbar instead of exiting.
     */
    private var quitToasterTime: Long = 0

    /**
     * Registered only when the session button starts a login. It unregisters itself after the
     * first matching broadcast, so each login attempt needs a fresh registration.
     */
    var loginUpdateReceived: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.tag(TAG).i("loginUpdateReceived")

            // Private push channels are added only when the broadcast reports a completed login. A
            // cancelled or failed login just drops the receiver.
            if (intent.getBooleanExtra("BUNDLE_LOGIN_COMPLETED", false)) {
                NotificationsActivity.addPrivatePushChannels()
            }
            LocalBroadcastManager.getInstance(this@NavDrawerActivity).unregisterReceiver(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navdrawer)
        // Must run before anything touches toggle or the view fields, because binding is what
        // fills them in.
        ButterKnife.bind(this)

        // The hamburger indicator is off. menuIv opens the drawer from the END edge instead.
        toggle.isDrawerIndicatorEnabled = false
        toggle.syncState()

        // Phones are held in portrait, while tablets keep free rotation.
        if (!NScreenParameters.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        this.drawerLayout?.addDrawerListener(toggle)

        val app = App.getInstance()

        baseItems = app!!.data.topFolders
        // Positions arrive in terms of baseItems, including the prepended entry at 0.
        navDrawerAdapter = NavDrawerAdapter(baseItems, object : NavDrawerAdapter.OnClickListener {

            override fun onClick(position: Int) {
                // A repeated tap on the folder already shown only closes the drawer, so no
                // duplicate fragment lands on the back stack. Position 0 is left out here because
                // its own branch handles the repeat.
                if (position > 0
                        && this@NavDrawerActivity.lastOption == baseItems?.get(position)?.title) {
                    this@NavDrawerActivity.drawerLayout?.closeDrawer(Gravity.END)
                    return
                }
                if (position == 0) {

                    val topFragment = supportFragmentManager.findFragmentByTag(TopFragment.TAG) as TopFragment?

                    val foldersVp = topFragment?.foldersVp

                    // If TopFragment is already on screen (lastOption "menu" or blank), its pager
                    // scrolls back to page 0. Otherwise, popping with flags 0 removes every entry
                    // above TopFragment and keeps TopFragment itself.
                    if (foldersVp != null &&
                            (this@NavDrawerActivity.lastOption == "menu" || StringUtils.isBlank(this@NavDrawerActivity.lastOption))) {
                        foldersVp.setCurrentItem(0, true)
                    } else {
                        this@NavDrawerActivity.supportFragmentManager.popBackStack(TopFragment.TAG, 0)
                    }

                    this@NavDrawerActivity.lastOption = "menu"
                    restartToolbar()
                } else {
                    this@NavDrawerActivity.lastOption = baseItems?.get(position)?.title.toString()

                    // A folder view has no search, so the search icon and bar are hidden until
                    // restartToolbar shows the icon again.
                    this@NavDrawerActivity.searchIv?.visibility = View.GONE
                    this@NavDrawerActivity.searchContainer?.visibility = View.GONE
                    val fragment = ItemContentFragment.newInstance(baseItems?.get(position)?.id, false)
                    this@NavDrawerActivity.supportFragmentManager.beginTransaction()
                            .replace(R.id.content_fl, fragment, ItemContentFragment.TAG)
                            .addToBackStack(ItemContentFragment.TAG)
                            .commit()
                }
                this@NavDrawerActivity.drawerLayout?.closeDrawer(Gravity.END)
            }
        }
        )

        favouritesBtn?.setOnClickListener {
            // Favourites opens ItemContentFragment with a null id. It is pushed only when not
            // already showing, in the same way as the folder check.
            if (this@NavDrawerActivity.lastOption != "favourites") {
                this@NavDrawerActivity.lastOption = "favourites"

                val fragment = ItemContentFragment.newInstance(null, false)
                this@NavDrawerActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.content_fl, fragment, ItemContentFragment.TAG)
                        .addToBackStack(ItemContentFragment.TAG)
                        .commit()
            }
            this@NavDrawerActivity.drawerLayout?.closeDrawer(Gravity.END)
        }

        aboutBtn?.setOnClickListener {
            val intent = Intent(this@NavDrawerActivity, AboutActivity::class.java)
            startActivity(intent)
            drawerLayout?.closeDrawer(Gravity.END)
        }

        disclaimerBtn?.setOnClickListener {
            val intent = Intent(this@NavDrawerActivity, DisclaimerActivity::class.java)
            startActivity(intent)
            drawerLayout?.closeDrawer(Gravity.END)
        }

        // Sets the initial label. onDrawerOpened refreshes it later, because the login state can
        // change while the drawer is closed.
        if (app.data.isUserLoggedIn) {
            sessionBtn?.text = Translation.sidemenu.signout
        } else {
            sessionBtn?.text = Translation.sidemenu.signin
        }
        sessionBtn?.setOnClickListener {
            val app = App.getInstance()
            // Logging out clears the user, refreshes the API headers and saves the data, then
            // restarts from SplashActivity with CLEAR_TOP and finishes this activity.
            if (app!!.data.isUserLoggedIn) {
                NotificationsActivity.removePrivatePushChannels()
                app.data.user = null
                Api.refreshHeaders()
                App.getInstance().saveDataAsync()
                val intent = Intent(this@NavDrawerActivity, SplashActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            } else {
                // The receiver is registered before the dialog opens, so a login that completes
                // inside LoginDialog is not missed.
                val intentFilter = IntentFilter("BROADCAST_LOGIN_UPDATE")
                LocalBroadcastManager.getInstance(this@NavDrawerActivity).registerReceiver(loginUpdateReceived, intentFilter)
                val loginDialog = LoginDialog()
                loginDialog.show(supportFragmentManager, "loginDialog")
            }
            drawerLayout?.closeDrawer(Gravity.END)
        }

        notificationBtn?.setOnClickListener {
            val intent = Intent(this@NavDrawerActivity, NotificationsActivity::class.java)
            startActivity(intent)
            drawerLayout?.closeDrawer(Gravity.END)
        }

        menuIv?.setOnClickListener { drawerLayout?.openDrawer(Gravity.END) }

        // The "latest reports" entry (urlId -1) is prepended once, and only when the list has no
        // such entry and holds at least one folder. For example, three folders with urlIds 4, 7
        // and 9 become four items with the entry at index 0. A second pass finds the -1 and adds
        // nothing.
        if (baseItems != null && baseItems!!.none { it.urlId == -1 }) {
            for (folder in baseItems!!) {
                if (folder.urlId != -1) {
                    val fakeFolder = BaseItem(-1, "", "", Translation.home.latestReportsFolderName)
                    baseItems?.add(0, fakeFolder)
                    navDrawerAdapter?.notifyDataSetChanged()
                    break
                }
            }
        }

        navdrawerRv?.setHasFixedSize(true)
        navdrawerRv?.layoutManager = LinearLayoutManager(this)
        navdrawerRv?.adapter = navDrawerAdapter

        // On first creation TopFragment goes on the back stack under its tag, which later
        // popBackStack(TopFragment.TAG, 0) calls return to. After recreation the fragment manager
        // restores it, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            val topFragment = TopFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_fl, topFragment, TopFragment.TAG)
                    .addToBackStack(TopFragment.TAG)
                    .commit()
        }

        // Entering search locks the drawer shut and pushes SearchResultsFragment. closeIv reverses
        // each of these steps.
        searchIv?.setOnClickListener {
            searchMode = true
            drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            val fragment = SearchResultsFragment.newInstance()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.content_fl, fragment, SearchResultsFragment.TAG)
                    .addToBackStack(SearchResultsFragment.TAG)
                    .commit()

            searchIv?.visibility = View.GONE
            searchEt?.setText("")
            searchContainer?.visibility = View.VISIBLE
            NKeyboardController.showKeyboardTryMultipleTimes(this@NavDrawerActivity, searchEt)

            searchEt?.addTextChangedListener(object : TextWatcher {

                // Each watcher owns its own Handler, so clearing its callbacks cancels only this
                // watcher's pending search.
                var debouncer: Handler = Handler()

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Say keys arrive at 0, 100 and 200 ms: each one removes the queued search and
                // posts a new one, so a single search runs at 500 ms with the full text.
                override fun afterTextChanged(searchQuery: Editable) {
                    // Wait until typing pauses before searching
                    debouncer.removeCallbacksAndMessages(null)
                    debouncer.postDelayed({
                        Timber.tag(TAG).i("run")

                        // A fetch still in progress is cancelled, so an older, slower result
                        // cannot overwrite the newer query's results.
                        if (getSearchReportsTask != null && getSearchReportsTask?.isFetching == true) {
                            getSearchReportsTask?.cancel(true)
                        }
                        // This trim drops leading and trailing spaces and control characters
                        // (anything up to ' '). A query of only spaces becomes blank and clears
                        // the results in searchContent.
                        val searchString = searchQuery.toString().trim { it <= ' ' }
                        searchContent(searchString)
                    }, 300)
                }
            })

            searchEt?.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    NKeyboardController.hideKeyboard(this@NavDrawerActivity)
                }
                // Returning false lets the IME action keep its default handling after the keyboard
                // is hidden.
                false
            }

            closeIv?.setOnClickListener {
                drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                searchMode = false
                searchIv?.visibility = View.VISIBLE
                searchContainer?.visibility = View.GONE
                NKeyboardController.hideKeyboard(this@NavDrawerActivity)
                // The pop removes the SearchResultsFragment pushed above and returns to whatever
                // was shown before search.
                supportFragmentManager.popBackStack()
            }

            openKeyboard()

        }

        // The flag is set only by "get started" in the welcome dialog, so "skip" lets the dialog
        // come back on the next onCreate.
        val sharedPrefInitialSettingsExists = sharedPreferences.getBoolean("SHARED_PREFS_INITIAL_SETTINGS", false)

        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // No active network (null info) counts as offline and shows the connection error dialog.
        // The check runs once per onCreate.
        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        if (!isConnected) {
            showErrorDialog()
        }

        if (!sharedPrefInitialSettingsExists) {
            showWelcomeDialog()
        }
    }

    private fun setupActionBarDrawerToggle(): ActionBarDrawerToggle {
        return object : ActionBarDrawerToggle(this@NavDrawerActivity, this.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * The session label is refreshed on each open, so it matches the current login state.
             */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                val app = App.getInstance()
                if (app!!.data.isUserLoggedIn) {
                    sessionBtn?.text = Translation.sidemenu.signout
                } else {
                    sessionBtn?.text = Translation.sidemenu.signin
                }
            }
        }
    }

    fun openKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchEt, 0)
    }

    fun searchContent(searchQuery: String) {

        // Returns silently when search has closed before the debounced call fires, since there is
        // no fragment left to update.
        val searchResultsFragment = supportFragmentManager.findFragmentByTag(SearchResultsFragment.TAG) as SearchResultsFragment? ?: return

        // Blank input clears the list through updateSearchResults(null) without any network call.
        if (StringUtils.isBlank(searchQuery)) {
            searchResultsFragment.updateSearchResults(null)
        } else {
            // The task is kept in the field so the next debounced search can cancel it while it is
            // still fetching.
            getSearchReportsTask = GetSearchReportsTask(searchQuery, object : APIAsync.ApiListener<ArrayList<Report>> {

                override fun onError(code: Int) {
                    searchResultsFragment.showConnectivityWarning()
                }

                override fun onSuccess(item: ArrayList<Report>?) {
                    searchResultsFragment.updateSearchResults(item)
                }

                override fun onAlways() {

                }
            })
            getSearchReportsTask?.execute()
        }
    }

    /**
     * Switches the toolbar back to its home look: title hidden, logo and search icon shown.
     */
    fun restartToolbar() {
        toolbarTitleTv?.visibility = View.GONE
        logoIv?.visibility = View.VISIBLE
        showSearchMenu()
    }

    override fun onBackPressed() {
        // Back first closes an open drawer. On TopFragment it asks for a second press. Anywhere
        // else it leaves search if active and returns to TopFragment.
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(Gravity.END)) {
            drawerLayout?.closeDrawer(Gravity.END)
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.content_fl)

            if (fragment is TopFragment) {
                doubleBackPress()
            } else {
                if (searchMode) {
                    // Clicking closeIv resets the search state and pops the search fragment before
                    // the pop to TopFragment below.
                    closeIv?.callOnClick()
                }
                lastOption = "menu"
                supportFragmentManager.popBackStack(TopFragment.TAG, 0)
                restartToolbar()
            }

        }
    }

    private fun doubleBackPress() {
        // Two presses within 2000 ms exit. With a snackbar at t=10000, a press at 11500 (1500 ms
        // later) saves data and finishes, while a press at 12500 (2500 ms later) shows the
        // snackbar again and resets the timer.
        if (System.currentTimeMillis() - quitToasterTime > 2000) {
            quitToasterTime = System.currentTimeMillis()

            val message = Html.fromHtml("<b>" + "Press back again to exit" + "</b>")
            val snackbar = Snackbar.make(this@NavDrawerActivity.findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            App.getInstance()!!.saveDataAsync()
            this@NavDrawerActivity.finish()
        }
    }

    private fun showWelcomeDialog() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.DialogStyle)
        val inflater = this.layoutInflater
        @SuppressLint("InflateParams")
        val dialogView = inflater.inflate(R.layout.dialog_welcome, null)
        dialogBuilder.setView(dialogView)

        val titleTv = dialogView.findViewById<TextView>(R.id.title_tv)
        val messageTv = dialogView.findViewById<TextView>(R.id.message_tv)
        val skipTv = dialogView.findViewById<TextView>(R.id.skip_tv)
        val getStartedTv = dialogView.findViewById<TextView>(R.id.get_started_tv)

        titleTv?.text = Translation.notifications.welcomeTitle
        messageTv?.text = Translation.notifications.welcomeText
        skipTv?.text = Translation.notifications.skip
        getStartedTv?.text = Translation.notifications.getStarted
        // The dialog is created before the listeners are attached because both buttons dismiss
        // this instance.
        val alertDialog = dialogBuilder.create()

        if (skipTv != null) {
            skipTv.setOnClickListener { v -> alertDialog.dismiss() }
        }

        if (getStartedTv != null) {
            getStartedTv.setOnClickListener { v ->
                val editor = sharedPreferences.edit()
                editor.putBoolean("SHARED_PREFS_INITIAL_SETTINGS", true)
                editor.apply()
                val intent = Intent(this@NavDrawerActivity, NotificationsActivity::class.java)
                intent.putExtra("BUNDLE_INITIAL_SETUP", true)
                startActivity(intent)
                alertDialog.dismiss()
            }
        }

        alertDialog.show()
    }

    override fun onResume() {
        super.onResume()
        checkForDeeplink()
    }

    /**
     * Runs on every resume, so a folder deeplink saved while the app was in the background opens
     * on return.
     */
    private fun checkForDeeplink() {
        val prefs = this@NavDrawerActivity.getSharedPreferences("deeplinking", Context.MODE_PRIVATE)

        if (prefs.contains("SHARED_PREFS_FOLDER_DEEPLINK")) {
            val folderDeeplink = prefs.getString("SHARED_PREFS_FOLDER_DEEPLINK", null)

            if (folderDeeplink != null) {
                val fragment = ItemContentFragment.newInstance(folderDeeplink, false)
                supportFragmentManager.beginTransaction()
                        .replace(R.id.content_fl, fragment, ItemContentFragment.TAG)
                        .addToBackStack(ItemContentFragment.TAG)
                        .commit()
            }
        }

        // The whole "deeplinking" file is cleared even when no folder key was found, so each
        // deeplink is used at most once.
        prefs.edit().clear().apply()
    }

    private fun showErrorDialog() {
        val dialog = AlertDialog.Builder(this, R.style.DialogStyle)
                .setTitle(Translation.error.errorTitle)
                .setMessage(Translation.error.connectionError)
                .setPositiveButton(Translation.defaultSection.ok, null)
                .create()
        dialog.show()
    }

    fun showSearchMenu() {
        searchIv?.visibility = View.VISIBLE
    }

    companion object {
        @JvmField
        internal val TAG = NavDrawerActivity::class.java.simpleName
    }
}
