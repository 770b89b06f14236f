/*
 * Deletes a file in the background and calls back on the main thread, but only on success.
 */
package com.mivorio.dev542436.app509354;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread, then hands the result to its request. A file that
 * can't be deleted leaves the cache entry as it is.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteRequest request;

    DeleteFileTask(DeleteRequest request) {
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; File.delete returns false for a missing file or a failure,
        // without throwing.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // A failed delete calls nothing, so the flag, state and broadcast stay as they were.
        if (deleted) {
            request.onDeleted();
        }
    }
}
