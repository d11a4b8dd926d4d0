/*
 * Checks the klasis screen: the expandable list groups churches under three klasis, and the
 * toolbar search narrows the children by text. A tapped church is fetched from the server and
 * later opened from its stored row even offline, and an id the server does not know shows an error
 * toast and dialog and opens nothing.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telvatix.mobile.fragments.KlasisFragment;
import org.telvatix.mobile.gkiswjatengmobile.InfoGerejaActivity;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Gereja;

public class KlasisTest extends AppTest {

    private static MainActivity openKlasis() {
        MainActivity main = startApp();
        tap(main, R.id.nav_klasis);
        return main;
    }

    /**
     * Renders each group as "name=children", for example "Klasis Solo=3", joined by spaces.
     */
    private static String children(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder counts = new StringBuilder();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            counts.append(adapter.getGroup(group)).append('=').append(adapter.getChildrenCount(group)).append(' ');
        }
        return counts.toString().trim();
    }

    @Test
    public void districtsListTheirChurchesAndSearchNarrowsThem() {
        MainActivity main = openKlasis();
        ExpandableListView list = main.findViewById(R.id.lvKlasis);
        String all = "Klasis Semarang=3 Klasis Solo=3 Klasis Purwokerto=3";
        assertEquals(all, children(list));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("timur", false);
        // "timur" matches "...Timur", so the filter ignores case.
        assertEquals("Klasis Semarang=1 Klasis Solo=1 Klasis Purwokerto=0", children(list));
        assertEquals("Gereja Kristen Contoh Sukoharjo Timur", list.getExpandableListAdapter().getChild(1, 0).toString());

        // An empty query brings back all nine churches.
        searchView.setQuery("", false);
        assertEquals(all, children(list));
    }

    @Test
    public void churchIsFetchedOnceThenShownFromItsLocalRow() {
        MainActivity main = openKlasis();
        ExpandableListView list = main.findViewById(R.id.lvKlasis);
        // Children of a collapsed group have no flat position, so group 1 is expanded first.
        list.expandGroup(1);
        // With only group 1 open, the flat list reads header 0, header 1, then its children at 2,
        // 3 and 4, so child 2 sits at 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));

        list.performItemClick(null, flat, 0);
        // Waits out the loading dialog of the fetch before reading the started intent.
        settle();
        Intent fetched = nextStarted();
        Gereja church = fetched.getParcelableExtra("GEREJA_ITEM");
        assertEquals("Gereja Kristen Contoh Klaten", church.nama_gereja);
        assertEquals(2, church.klasis_id);

        InfoGerejaActivity profile = open(InfoGerejaActivity.class, fetched);
        assertEquals(church.nama_gereja, ((Toolbar) profile.findViewById(R.id.toolbar)).getTitle());
        String page = html((WebView) profile.findViewById(R.id.view_gereja));
        // The page is passed as the failure message, so a missing field prints the whole HTML.
        assertTrue(page, page.contains("Klasis Solo") && page.contains(church.alamat) && page.contains(church.telp));

        // With no network the second tap still starts the profile with a matching sejarah, so the
        // stored row carries the full church.
        offline();
        list.performItemClick(null, flat, 0);
        Gereja local = nextStarted().getParcelableExtra("GEREJA_ITEM");
        assertEquals(church.nama_gereja, local.nama_gereja);
        assertEquals(church.sejarah, local.sejarah);
    }

    @Test
    public void churchUnknownToServerShowsErrorAndOpensNothing() {
        MainActivity main = openKlasis();
        ((KlasisFragment) screen(main)).getGerejaFromServer("99");
        settle();
        assertEquals("Server Connection Error", toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(nextStarted());
    }
}
