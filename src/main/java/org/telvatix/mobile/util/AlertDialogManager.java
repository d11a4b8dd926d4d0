/*
 * Builds and shows a one-button alert with a title and message, optionally marked by an icon.
 */
package org.telvatix.mobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.telvatix.mobile.gkiswjatengmobile.R;

public final class AlertDialogManager {

    public final void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // The listener is empty, so pressing OK only dismisses the dialog.
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        // A null status leaves the dialog without an icon; true picks the done icon and false the
        // close icon.
        if (status != null)
            alertDialog.setIcon((status) ? R.drawable.ic_done_black_24dp : R.drawable.ic_close_black_24dp);

        alertDialog.create().show();

    }

}
