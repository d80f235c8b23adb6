// Stand-in for dk.taltaren.filehandler.tasks.NFilehandlerSaveTask of the outside dk.taltaren
// framework (not served by any registry): saves an object through NFileHandler off the main thread.
package dk.taltaren.filehandler.tasks;

import android.os.AsyncTask;

import dk.taltaren.filehandler.NFileHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import timber.log.Timber;

/**
 * The object is serialised when the task is created, on the caller's thread, so the file gets the
 * state of that moment even if the object changes while the bytes are written. Tasks run one
 * after another, so the last save wins.
 */
public class NFilehandlerSaveTask extends AsyncTask<Void, Void, Boolean>
{
    private static final String TAG = NFilehandlerSaveTask.class.getSimpleName();

    private final NFileHandler fileHandler;
    private final byte[] snapshot;

    public NFilehandlerSaveTask(NFileHandler fileHandler, Object object)
    {
        this.fileHandler = fileHandler;
        this.snapshot = serialise(object);
    }

    private static byte[] serialise(Object object)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(object);
        }
        catch (IOException | RuntimeException e)
        {
            Timber.e(e, "%s: could not serialise %s", TAG, object);
            return null;
        }
        return bytes.toByteArray();
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        // Nothing is written when serialising failed, so the file keeps the last good state.
        return snapshot != null && fileHandler.saveData(snapshot);
    }
}
