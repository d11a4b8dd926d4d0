/*
 * Drives the magazine screen of MainActivity: the grid shows four entries in two columns, keeps
 * them after a reload with the server unreachable and after one with an error status, and tapping
 * an entry opens InfoMajalahActivity, whose open button starts a view intent for the PDF. The
 * second test leaves the screen while reloads run and passes if nothing throws.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.telvatix.mobile.gkiswjatengmobile.InfoMajalahActivity;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;

public class MajalahTest extends AppTest {

    /**
     * Takes the grid as the root view of what screen(main) returns; the cast fails if that root is
     * not a RecyclerView.
     */
    private static RecyclerView grid(MainActivity main) {
        return (RecyclerView) screen(main).getView();
    }

    @Test
    public void gridShowsMagazinesKeepsThemOnAFailedReloadAndOpensOne() {
        MainActivity main = startApp();
        tap(main, R.id.nav_majalah);
        RecyclerView grid = grid(main);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        serverUnreachable();
        reload(main);
        // The grid is looked up again after each reload, since the reload may put a new view in
        // place of the old one.
        grid = grid(main);
        assertEquals(4, grid.getAdapter().getItemCount());
        networkBack();
        // A reply with an error status has no list.
        serverFails();
        reload(main);
        grid = grid(main);
        assertEquals(4, grid.getAdapter().getItemCount());
        networkBack();

        // Adapter position 1 is the second entry; its content text, the toolbar title, the page
        // and the PDF link checked below all belong to edition 3.
        RecyclerView.ViewHolder second = grid.findViewHolderForAdapterPosition(1);
        assertEquals("3/Februari 2025", ((TextView) second.itemView.findViewById(R.id.content)).getText().toString());
        second.itemView.performClick();
        InfoMajalahActivity magazine = open(InfoMajalahActivity.class, nextStarted());
        assertEquals("Warta Sinode: Keluarga Kristen", ((Toolbar) magazine.findViewById(R.id.toolbar)).getTitle());
        String page = html((WebView) magazine.findViewById(R.id.view_majalah));
        assertTrue(page, page.contains("Edisi 3") && page.contains("https://www.telvatix.org/majalahs/view/3"));

        magazine.findViewById(R.id.imageViewOpen).performClick();
        assertEquals("https://www.telvatix.org/files/majalah3.pdf", nextStarted().getDataString());
    }

    @Test
    public void leavingDuringAReloadIsSafe() {
        leaveDuringReloads(startApp(), R.id.nav_majalah);
    }
}
