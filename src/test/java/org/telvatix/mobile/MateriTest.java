/*
 * Exercises the materials screen: a list that grows page by page as it is scrolled, narrowing by
 * folder and search word, an error panel with a retry button when a page fails, and a download
 * that is enqueued with the DownloadManager and whose completion broadcast raises a toast.
 * openMateri waits until the folder spinner has an adapter, so each test that uses it starts only
 * after the folders have loaded.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.telvatix.mobile.adapters.MateriAdapter;
import org.telvatix.mobile.gkiswjatengmobile.DownloadReceiver;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Materi;

public class MateriTest extends AppTest {

    private static MainActivity openMateri() {
        MainActivity main = startApp();
        tap(main, R.id.nav_materi);
        Spinner folders = main.findViewById(R.id.spin_direktori);
        await(() -> folders.getAdapter() != null);
        return main;
    }

    /**
     * Reads the adapter's mValues list directly, so a check sees every loaded entry, including
     * entries not bound to any view.
     */
    private static List<Materi> rows(RecyclerView list) {
        return ((MateriAdapter) list.getAdapter()).mValues;
    }

    /**
     * The tests scroll to the last adapter position to bring in the next page.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void scrollingPagesToTheLastAndFolderWithSearchNarrows() {
        MainActivity main = openMateri();
        RecyclerView list = main.findViewById(R.id.materi_list);
        // The first page holds five rows.
        assertEquals(5, rows(list).size());

        scrollToEnd(list);
        await(() -> rows(list).size() > 5);
        scrollToEnd(list);
        // The second wait holds until the last row has a title; the third scroll and settle give
        // the screen a chance to ask for more after the last page, and the checks below expect
        // nothing more to be added.
        await(() -> rows(list).get(rows(list).size() - 1).judul != null);
        scrollToEnd(list);
        settle();
        List<String> titles = new ArrayList<>();
        for (Materi materi : rows(list)) {
            titles.add(materi.judul);
        }
        // Thirteen titles, all distinct and thirteen in all, mean that no page was appended twice.
        assertEquals(13, new HashSet<>(titles).size());
        assertEquals(13, titles.size());

        Spinner folders = main.findViewById(R.id.spin_direktori);
        // Index 2 of the spinner is the Katekisasi folder. The search combines it with the word
        // "baptis", and both rows that come back must be in that folder and have "Baptis",
        // capitalised, in their title.
        assertEquals("Katekisasi", folders.getAdapter().getItem(2).toString());
        folders.setSelection(2);
        ((SearchView) main.findViewById(R.id.txtCariDirektori)).setQuery("baptis", false);
        main.findViewById(R.id.btnCariMateri).performClick();
        settle();
        assertEquals(2, rows(list).size());
        for (Materi materi : rows(list)) {
            assertEquals("Katekisasi", materi.dirName);
            assertTrue(materi.judul.contains("Baptis"));
        }

        // A new search pages again from its first page.
        folders.setSelection(0);
        ((SearchView) main.findViewById(R.id.txtCariDirektori)).setQuery("", false);
        // Folder index 0 with an empty query gives the unfiltered listing: five rows again. The
        // final await passes only if scrolling brings in a further page after this reset.
        main.findViewById(R.id.btnCariMateri).performClick();
        settle();
        assertEquals(5, rows(list).size());
        scrollToEnd(list);
        await(() -> rows(list).size() > 5);
    }

    @Test
    public void searchRunsWhenTheFoldersDidNotLoad() {
        // The folders fail to load because the server is unreachable when the screen opens. With
        // the network back, the search button must still query and return three rows for "baptis"
        // with no folder chosen, against two in Katekisasi alone.
        MainActivity main = startApp();
        serverUnreachable();
        tap(main, R.id.nav_materi);
        networkBack();
        ((SearchView) main.findViewById(R.id.txtCariDirektori)).setQuery("baptis", false);
        main.findViewById(R.id.btnCariMateri).performClick();
        settle();
        assertEquals(3, rows((RecyclerView) main.findViewById(R.id.materi_list)).size());
    }

    @Test
    public void failedPageShowsTheErrorAndRetryLoadsAgain() {
        MainActivity main = openMateri();
        RecyclerView list = main.findViewById(R.id.materi_list);
        serverUnreachable();
        scrollToEnd(list);
        await(() -> main.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(context().getString(R.string.error_msg_unknown),
                ((TextView) main.findViewById(R.id.error_txt_cause)).getText().toString());

        networkBack();
        main.findViewById(R.id.error_btn_retry).performClick();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
        assertEquals(5, rows(list).size());

        // A reply with an error status shows the error too.
        serverFails();
        main.findViewById(R.id.btnCariMateri).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void unduhEnqueuesTheFileAndItsReceiverReportsTheEnd() throws Exception {
        // Row 1, with permission "anggota", has its download button disabled; row 0, with "umum",
        // takes the click below.
        MainActivity main = openMateri();
        RecyclerView list = main.findViewById(R.id.materi_list);
        assertEquals("umum", rows(list).get(0).permission);
        assertEquals("anggota", rows(list).get(1).permission);
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unduh).isEnabled());

        DownloadManager manager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, a device from 1: one earlier download takes 0.
        long id = manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://www.telvatix.org/img/berita1.png"))) + 1;

        // The earlier enqueue returns 0 here, so id is 1. The click's request is the second of the
        // two counted below, and it is fetched by id 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unduh).performClick();
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(2, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(id);
        String url = shadowOf(request).getUri().toString();
        // The URL carries the material's token and the file name with spaces turned into plus
        // signs, the form that RulesTest expects from Libs.generateMaterialURL.
        assertTrue(url, url.startsWith("https://www.synod.example/materis/unduhjson/a1c3e5f701/liturgi+adven+1.pdf/"));

        // The device's download: the server hands the file out for this URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // No request has id + 1. The receiver answers it with the started message, and only the
        // real id gets the finished message.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        settle();
        assertEquals("Download Dokumen dimulai. Silahkan cek Notifikasi di atas!", toast());
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        assertEquals("Download Dokumen selesai.", toast());
        // Once the download has ended, no DownloadReceiver may remain among the application's
        // registered receivers.
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver
                : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof DownloadReceiver);
        }
    }
}
