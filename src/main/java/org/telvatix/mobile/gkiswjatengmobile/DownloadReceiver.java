/*
 * Watches broadcasts for a single download id. On the matching one it asks DownloadManager for
 * that download's status, shows a long toast for success or failure, and unregisters itself
 * through the application context, so it must have been registered on that same context.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

/**
 * Reports the end of one download, found by its id, and then stops listening.
 */
public class DownloadReceiver extends BroadcastReceiver {
    private final long downloadRef;
    private final DownloadManager downloadManager;

    public DownloadReceiver(long downloadRef, DownloadManager downloadManager) {
        this.downloadRef = downloadRef;
        this.downloadManager = downloadManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other downloads' broadcasts reach every receiver; only this one's id counts.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadRef) {
            return;
        }
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadRef));
        // A download no longer known to the manager leaves the cursor empty, so moveToFirst is
        // false and the download counts as failed.
        boolean success = cursor.moveToFirst() && cursor.getInt(
                cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        cursor.close();
        Toast.makeText(GkiApplication.getContext(), success ? "Download Dokumen selesai."
                : "Download Dokumen gagal.", Toast.LENGTH_LONG).show();
        // Reached only for the matching id; broadcasts for other ids return earlier and leave it
        // listening.
        GkiApplication.getContext().unregisterReceiver(this);
    }
}
