/*
 * Drives login from the drawer. A wrong password leaves LoginActivity open with no session, while
 * a right one returns RESULT_OK. That result is handed to MainActivity, which fills the drawer
 * header and title, a cookie and the cached user are stored, and a materi that needs "anggota" can
 * be downloaded. Tapping the item again undoes all of it and returns to the news screen. A second
 * test seeds the cached user to show that startup keeps a session about five days old and drops
 * one about seven days old.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.kosalgeek.android.caching.FileCacher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.telvatix.mobile.fragments.LatestFragment;
import org.telvatix.mobile.gkiswjatengmobile.LoginActivity;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.User;
import org.telvatix.mobile.util.Constant;

public class LoginTest extends AppTest {

    private static String header(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String loginTitle(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_login).getTitle().toString();
    }

    /**
     * Null until a cookie set has been stored.
     */
    private static Set<String> cookies() {
        return context().getSharedPreferences("TelvaTixPref", Context.MODE_PRIVATE).getStringSet("cookies", null);
    }

    private static void submit(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.input_username)).setText("budi");
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void loginFillsTheDrawerAndLogoutClearsIt() {
        MainActivity main = startApp();
        tap(main, R.id.nav_login);
        // The intent the drawer tap started, reused below to pair the result with its request.
        Intent request = nextStarted();
        LoginActivity login = open(LoginActivity.class, request);

        submit(login, "salah");
        // The reply comes back asynchronously, so the main looper runs until a toast shows.
        await(() -> toast() != null);
        assertEquals("Login gagal. Periksa username dan password.", toast());
        assertFalse(login.isFinishing());
        assertNull(Constant.sessionUser);

        submit(login, "rahasia1");
        await(login::isFinishing);
        ShadowActivity result = shadowOf(login);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The two activities were built apart, so the result is delivered to MainActivity by hand.
        shadowOf(main).receiveResult(request, result.getResultCode(), result.getResultIntent());
        assertEquals("Budi Santoso", header(main, R.id.nav_header_userlabel));
        assertEquals("budi@jemaat.example", header(main, R.id.nav_header_useremail));
        assertEquals("Logout", loginTitle(main));
        // Exactly one cookie is stored, and it carries the session user's token.
        assertEquals(Set.of("SESSION=" + Constant.sessionUser.tokenuser + "; Path=/"), cookies());
        assertTrue(new FileCacher<User>(context(), "sessionuser.dat").hasCache());

        // Every materi can now be downloaded.
        tap(main, R.id.nav_materi);
        RecyclerView materi = main.findViewById(R.id.materi_list);
        assertEquals("anggota", ((org.telvatix.mobile.adapters.MateriAdapter) materi.getAdapter()).mValues.get(1).permission);
        // Row 1's download button is enabled now that a user is signed in.
        assertTrue(materi.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.unduh).isEnabled());

        tap(main, R.id.nav_login);
        // Waits until the title flips back before checking what logout cleared.
        await(() -> "Login".equals(loginTitle(main)));
        assertNull(Constant.sessionUser);
        assertEquals("", header(main, R.id.nav_header_userlabel));
        assertTrue(cookies().isEmpty());
        assertFalse(new FileCacher<User>(context(), "sessionuser.dat").hasCache());
        // Waits out any loading dialog before checking that the news screen is back.
        settle();
        assertTrue(screen(main) instanceof LatestFragment);
    }

    private static void savedSession(int daysOld) throws Exception {
        User user = new User("budi", null);
        user.fullname = "Budi Santoso";
        user.email = "budi@jemaat.example";
        user.tokenuser = "token";
        // The creation time is daysOld days ago plus one minute, in local time: 7 gives 6 days 23
        // hours 59 minutes ago, which startup still drops, while the same for 5 is kept.
        user.tokencreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysOld) + 60000));
        new FileCacher<User>(context(), "sessionuser.dat").writeCache(user);
    }

    @Test
    public void startKeepsAFreshSessionAndDropsAnOldOne() throws Exception {
        savedSession(5);
        MainActivity kept = startApp();
        assertEquals("Budi Santoso", header(kept, R.id.nav_header_userlabel));
        assertEquals("Logout", loginTitle(kept));

        savedSession(7);
        MainActivity expired = startApp();
        assertEquals("", header(expired, R.id.nav_header_userlabel));
        assertEquals("Login", loginTitle(expired));
        // The first start set the static session; the expired start clears it and deletes the
        // cache file.
        assertNull(Constant.sessionUser);
        assertFalse(new FileCacher<User>(context(), "sessionuser.dat").hasCache());
    }
}
