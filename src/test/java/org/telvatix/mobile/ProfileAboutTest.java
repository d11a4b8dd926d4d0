/*
 * Checks the screens behind the options menu. The synod profile is fetched once and shown again
 * from the cache with the network off; a failed fetch shows a toast and a dialog over the activity
 * and stores nothing under sinode.dat; About shows the app's name and version.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.kosalgeek.android.caching.FileCacher;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telvatix.mobile.gkiswjatengmobile.AboutActivity;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.ProfileActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;

public class ProfileAboutTest extends AppTest {

    /**
     * Clicks a menu item on the main activity and returns the intent it started, so the target
     * activity can be opened from that intent more than once.
     */
    private static Intent menu(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        return nextStarted();
    }

    private static String profile(Intent intent) {
        // Opens a fresh ProfileActivity on each call and reads the HTML in its WebView, so the
        // second call in the cache test loads the profile again.
        return html((WebView) open(ProfileActivity.class, intent).findViewById(R.id.view_sinode));
    }

    @Test
    public void profileIsFetchedOnceThenShownFromCache() {
        Intent intent = menu(startApp(), R.id.action_profil);
        assertTrue(profile(intent).contains("Profil Sinode Gereja Kristen Contoh"));

        offline();
        assertTrue(profile(intent).contains("Profil Sinode Gereja Kristen Contoh"));
    }

    @Test
    public void failedFetchShowsTheErrorAndCachesNothing() {
        Intent intent = menu(startApp(), R.id.action_profil);
        serverUnreachable();
        ProfileActivity activity = open(ProfileActivity.class, intent);
        assertEquals("Server Connection Error", toast());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Server Connection Error", shadowOf(dialog).getTitle());
        // A dialog shows only over an activity.
        assertEquals(activity, ((android.content.ContextWrapper) dialog.getContext()).getBaseContext());
        // After a failed fetch, FileCacher must report no cache entry for sinode.dat.
        assertFalse(new FileCacher<String>(context(), "sinode.dat").hasCache());
    }

    @Test
    public void aboutShowsTheAppsName() {
        AboutActivity about = open(AboutActivity.class, menu(startApp(), R.id.action_about));
        assertEquals("Gereja Contoh\nVersi 1.0", ((TextView) about.findViewById(R.id.text_about)).getText().toString());
    }
}
