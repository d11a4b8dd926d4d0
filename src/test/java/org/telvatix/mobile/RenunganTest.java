/*
 * Tests the daily devotion screen. A date chosen in a DatePickerDialog brings the day's text into
 * a WebView and caches it, and the previous and next buttons move one day at a time. A day without
 * a devotion shows a placeholder and disables sharing, while a date past the latest devotion is
 * refused with a toast and the shown date stays. choose only confirms the dialog; pick also
 * settles, so the day has loaded when it returns.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;

public class RenunganTest extends AppTest {

    private static final String PLACEHOLDER = "Renungan pada tanggal tersebut belum tersedia.";

    private static MainActivity openRenungan() {
        MainActivity main = startApp();
        tap(main, R.id.nav_renungan);
        return main;
    }

    /** Picks a day in the calendar dialog; month counts from 0, as the picker's does. */
    private static void choose(MainActivity main, int year, int month, int day) {
        // The dialog appears after the button click, so the test waits for the latest dialog
        // before casting it.
        main.findViewById(R.id.btn_kalender).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void pick(MainActivity main, int year, int month, int day) {
        choose(main, year, month, day);
        settle();
    }

    private static String shown(MainActivity main) {
        return html((WebView) main.findViewById(R.id.viewRenungan));
    }

    @Test
    public void dayIsShownAndThenReadFromCache() {
        MainActivity main = openRenungan();
        pick(main, 2025, 2, 5);
        // The choice (2025, 2, 5) shows on the button as 05-Mar-2025, in day-month-year form.
        assertEquals("05-Mar-2025", ((Button) main.findViewById(R.id.btn_kalender)).getText().toString());
        String devotion = shown(main);
        assertTrue(devotion, devotion.contains("Rabu Abu: Kembali kepada Tuhan"));
        assertTrue(devotion.contains("Yoel 2:12-13"));
        assertTrue(devotion.contains("Koyakkanlah hatimu"));
        assertTrue(devotion.contains("Pdt. Maria Kusuma"));
        assertTrue(main.findViewById(R.id.btn_twitter).isEnabled() && main.findViewById(R.id.btn_share).isEnabled());

        // The previous day from 5 March is 4 March, and its devotion is checked next.
        main.findViewById(R.id.btn_prev_day).performClick();
        settle();
        assertTrue(shown(main).contains("Terang di Tengah Gelap"));

        // Without a network, the day comes back only from the cache.
        offline();
        // The next day from 4 March is 5 March again, which the earlier pick stored.
        main.findViewById(R.id.btn_next_day).performClick();
        settle();
        assertTrue(shown(main).contains("Rabu Abu: Kembali kepada Tuhan"));
    }

    @Test
    public void dayWithoutDevotionShowsPlaceholderAndNoDayAfterToday() {
        MainActivity main = openRenungan();
        Button day = main.findViewById(R.id.btn_kalender);
        pick(main, 2025, 2, 7);
        assertTrue(shown(main).contains(PLACEHOLDER));
        assertFalse(main.findViewById(R.id.shareButtonFacebook).isEnabled());
        assertFalse(main.findViewById(R.id.btn_twitter).isEnabled());
        assertFalse(main.findViewById(R.id.btn_share).isEnabled());

        // 1 January 2999 is later than the latest devotion, so the screen keeps 07-Mar-2025 and
        // shows only the last-update toast.
        pick(main, 2999, 0, 1);
        assertEquals("Renungan ini adalah update terakhir.", toast());
        assertEquals("07-Mar-2025", day.getText().toString());
    }

    @Test
    public void leavingWhileADayLoadsIsSafe() {
        MainActivity main = openRenungan();
        // choose does not settle, so the switch to the news screen happens while the day is still
        // loading; the test passes if that does not throw.
        choose(main, 2025, 2, 5);
        tap(main, R.id.nav_berita);
    }
}
