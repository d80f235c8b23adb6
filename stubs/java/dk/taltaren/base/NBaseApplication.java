// Stand-in for dk.taltaren.base.NBaseApplication, the Application base class of the outside
// dk.taltaren framework (not served by any registry). Only what App uses.
package dk.taltaren.base;

import android.app.Application;

import dk.taltaren.filehandler.NFileHandler;
import dk.taltaren.nstack.kotlin.NStack;

/**
 * Startup order: the subclass names its data file, the file handler for that file is created,
 * the localisation service starts, then the subclass loads its first data.
 */
public abstract class NBaseApplication extends Application
{
    /**
     * Name of the file in the app's files dir that NFileHandler reads and writes.
     */
    protected String FILE_NAME;
    /**
     * Client description ("android|release|model|version|code") set by the subclass.
     */
    protected String META_HEADER;

    @Override
    public void onCreate()
    {
        super.onCreate();

        initApplication();
        NFileHandler.setInstance(this, FILE_NAME);
        NStack.INSTANCE.init(this);
        loadInitData();
    }

    /**
     * Sets FILE_NAME and META_HEADER.
     */
    protected abstract void initApplication();

    protected abstract void loadInitData();
}
