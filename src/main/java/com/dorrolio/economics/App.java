/*
 * Application object that holds the app's single in-memory Data and persists it through
 * NFileHandler. initApplication sets the file name and a pipe-separated meta header. loadData
 * replaces the data from the stored file. saveDataAsync writes the data on a background task,
 * creating the file handler first if needed. Screens reach the shared data through the static
 * getInstance().
 */
package com.dorrolio.economics;

import android.os.Build;

import com.dorrolio.economics.models.Data;
import com.google.firebase.FirebaseApp;

import dk.taltaren.base.NBaseApplication;
import dk.taltaren.filehandler.NFileHandler;
import dk.taltaren.filehandler.tasks.NFilehandlerSaveTask;

import timber.log.Timber;

public class App extends NBaseApplication
{
    private static final String TAG = App.class.getSimpleName();

    private static App instance;

    private Data data = new Data();

    @Override
    public void onCreate()
    {
        // Set before super.onCreate() so getInstance() is already non-null while the base class's
        // startup runs.
        instance = this;
        super.onCreate();
        FirebaseApp.initializeApp(this);

        Timber.tag(TAG).i("onCreate()");
    }

    public Data getData()
    {
        return data;
    }

    public static App getInstance()
    {
        return instance;
    }

    public void saveDataAsync()
    {
        // Created lazily from the data file name, so a save works even if no file handler was set
        // up yet.
        if (NFileHandler.getInstance() == null)
            NFileHandler.setInstance(this, BuildConfig.APPLICATIONDATA);

        if (App.getInstance().getData() == null)
            return;

        new NFilehandlerSaveTask(NFileHandler.getInstance(), App.getInstance().getData()).execute();
    }

    public void loadData()
    {
        // The false flag goes on the current object; if the load returns data, that object is
        // replaced and the true flag lands on the loaded one.
        getData().setInitialDownloadComplete(false);
        Object data = NFileHandler.getInstance().loadData();
        if (data != null)
            this.data = (Data) data;
        getData().setInitialDownloadComplete(true);
    }

    @Override
    protected void initApplication()
    {
        FILE_NAME = "iata-economics.dat";
        // With the current BuildConfig this gives "android|<release>|<model>|1.2.9|41".
        META_HEADER = String.format("android|%s|%s|%s|%d", Build.VERSION.RELEASE, Build.MODEL, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
    }

    @Override
    protected void loadInitData()
    {

    }
}
