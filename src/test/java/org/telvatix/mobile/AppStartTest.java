/*
 * Starts the app from its launcher intent, prints the toolbar title, every drawer item and every
 * row title of the latest list, then asserts them.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.telvatix.mobile.fragments.LatestFragment;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;

/** The start command: launches the app and prints what its first screen shows. */
public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensNewsWithDrawer() {
        MainActivity activity = startApp();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Printing before the asserts puts the whole screen in the output even when a check fails.
        for (int i = 0; i < drawer.size(); i++) {
            System.out.println("Drawer:  " + drawer.getItem(i).getTitle());
        }
        ListView list = activity.findViewById(R.id.lsv_latest);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows off the screen are
            // read too.
            TextView title = rows.getView(i, null, list).findViewById(R.id.txt_newslistheadinglatest);
            System.out.println("News:    " + title.getText());
        }

        // The news fragment must sit in the pager container, with four rows and seven drawer
        // items, and the login item still reads "Login" because no one is signed in.
        assertTrue(screen(activity) instanceof LatestFragment);
        assertEquals("Berita", toolbar.getTitle());
        assertEquals(7, drawer.size());
        assertEquals("Login", drawer.findItem(R.id.nav_login).getTitle());
        assertEquals(4, rows.getCount());
    }
}
