// Stand-in for dk.taltaren.filehandler.NFileHandler of the outside dk.taltaren framework (not
// served by any registry): keeps one serialised object in a file of the app's files dir.
package dk.taltaren.filehandler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import timber.log.Timber;

public class NFileHandler
{
    private static final String TAG = NFileHandler.class.getSimpleName();

    private static NFileHandler instance;

    private final File file;

    private NFileHandler(File file)
    {
        this.file = file;
    }

    public static NFileHandler getInstance()
    {
        return instance;
    }

    public static void setInstance(Context context, String fileName)
    {
        instance = new NFileHandler(new File(context.getFilesDir(), fileName));
    }

    /**
     * The stored object, or null when nothing is stored or the file can't be read back (e.g. it
     * holds classes that changed since).
     */
    public synchronized Object loadData()
    {
        if (!file.exists())
            return null;

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            return in.readObject();
        }
        catch (IOException | ClassNotFoundException e)
        {
            Timber.e(e, "%s: could not read %s", TAG, file);
            return null;
        }
    }

    /**
     * Writes an object already serialised with ObjectOutputStream (see NFilehandlerSaveTask).
     * The bytes go to a temp file that then replaces the stored file, so a reader never sees a
     * half-written file.
     */
    public synchronized boolean saveData(byte[] serialisedObject)
    {
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp))
        {
            out.write(serialisedObject);
            out.getFD().sync();
        }
        catch (IOException e)
        {
            Timber.e(e, "%s: could not write %s", TAG, temp);
            temp.delete();
            return false;
        }

        if (!temp.renameTo(file))
        {
            Timber.e("%s: could not rename %s to %s", TAG, temp, file);
            temp.delete();
            return false;
        }
        return true;
    }
}
