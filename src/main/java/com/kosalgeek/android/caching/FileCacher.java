package com.kosalgeek.android.caching;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Caches a serializable object in a private file of the app.
 */
public final class FileCacher<T> {

    private final String LOG = this.getClass().getName();
    private Context context;
    private String fileName;

    /**
     * Constructor.
     * 
     * @param context
     *            the context object.
     * @param fileName
     *            file name. ex: users.cache.
     */
    public FileCacher(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * Save to cache.
     * 
     * @param obj
     *            an object that you want to write to cache.
     * @throws IOException
     */
    @SuppressWarnings("resource")
    public final void writeCache(T obj) throws IOException {
        // MODE_PRIVATE truncates an existing file, so each write replaces the previous cache
        // rather than appending to it.
        FileOutputStream fos = getContext().openFileOutput(fileName,
                Context.MODE_PRIVATE);
        try {
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(obj);
            os.flush();
            os.close();
        } finally {
            fos.close();
        }
    }

    /**
     * Read from cache.
     * 
     * @return a cache, or null if its class cannot be found.
     * @throws IOException
     */
    @SuppressWarnings({ "unchecked", "resource" })
    public final T readCache() throws IOException {
        // When no cache file exists this throws FileNotFoundException, which is an IOException;
        // callers can check hasCache() first.
        FileInputStream fis = getContext().openFileInput(fileName);
        T cache = null;
        try {
            ObjectInputStream is = new ObjectInputStream(fis);
            // The cast is unchecked, so a stored object of another type fails only where the
            // caller uses it. A class that cannot be found returns null.
            cache = (T) is.readObject();
        } catch (ClassNotFoundException e) {
        } finally {
            fis.close();
        }
        return cache;
    }

    /**
     * Clear a cache.
     * 
     * @return true if cache successfully deleted.
     * @throws IOException
     */
    public final boolean clearCache() throws IOException {
        // Returns false when there was no file to delete.
        return getContext().deleteFile(fileName);
    }

    /**
     * Check if this file has a cache...
     * 
     * @return true if cache exists.
     */
    public final boolean hasCache() {
        // Any failure, including a null context, reports that there is no cache instead of
        // throwing.
        boolean hasCache = false;
        try {
            hasCache = getContext().getFileStreamPath(fileName).exists();
        } catch (Exception e) {
        }
        return hasCache;

    }

    /**
     * Get the context object.
     * 
     * @return an android context if exists.
     * @throws NullPointerException
     */
    private Context getContext() throws NullPointerException {
        // All file access goes through here, so a null context fails with this message.
        if (this.context != null) {
            return this.context;
        } else {
            throw new NullPointerException("Context is null.");
        }
    }
}
