/*
 * Checks the infojemaat list reached from the drawer. Reloads that cannot reach the server, or
 * that get an error status, keep the three rows already shown. Leaving during reloads does not
 * crash, and a row opens a detail pager at that row whose open button starts a browser intent.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.news.InfojemaatDetail_Activity;

public class InfojemaatTest extends AppTest {

    private static String row(ListView list, int position) {
        TextView title = list.getAdapter().getView(position, null, list).findViewById(R.id.txt_infolistheadinglatest);
        return title.getText().toString();
    }

    @Test
    public void failedReloadShowsThisScreensCache() {
        MainActivity main = startApp();
        tap(main, R.id.nav_infojemaat);
        ListView list = main.findViewById(R.id.lsv_infojemaat);
        assertEquals(3, list.getAdapter().getCount());
        String first = row(list, 0);

        serverUnreachable();
        reload(main);
        // Looked up again so the checks read the list that is on screen after the reload.
        list = main.findViewById(R.id.lsv_infojemaat);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(first, row(list, 0));

        // A reply with an error status has no list.
        networkBack();
        serverFails();
        reload(main);
        assertEquals(3, ((ListView) main.findViewById(R.id.lsv_infojemaat)).getAdapter().getCount());
    }

    @Test
    public void leavingDuringAReloadIsSafe() {
        // Passes when no exception escapes the two reloads that are left midway.
        leaveDuringReloads(startApp(), R.id.nav_infojemaat);
    }

    @Test
    public void rowOpensItsDetail() {
        MainActivity main = startApp();
        tap(main, R.id.nav_infojemaat);
        ListView list = main.findViewById(R.id.lsv_infojemaat);
        String title = row(list, 2);
        list.performItemClick(null, 2, 2);

        InfojemaatDetail_Activity detail = open(InfojemaatDetail_Activity.class, nextStarted());
        ViewPager pager = detail.findViewById(R.id.info_slider);
        // The pager starts on item 2, the position that was tapped.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Berita Jemaat", ((android.support.v7.widget.Toolbar) detail.findViewById(R.id.toolbarinfo)).getTitle());
        // The page is found by its title, because pager children need not sit in item order.
        page(pager, R.id.text_infotitle, title).findViewById(R.id.imageViewInfoOpen).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.telvatix.org/infojemaats/detilview/"));
    }
}
