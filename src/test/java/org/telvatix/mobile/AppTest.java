package org.telvatix.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.util.Constant;

/**
 * Runs the app as its host does, against the backend stand-in: the application is created, the
 * launcher intent starts MainActivity, and network replies are let in on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void installed() {
        // Static, so it outlives the application between tests.
        Constant.sessionUser = null;
        // A device grants the manifest's normal permissions at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.INTERNET, android.Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** The network and the server work again. */
    @After
    public void networkBack() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("backend.status");
    }

    protected static MainActivity startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context(), MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Picks an item of the drawer, as a tap on it does. */
    protected static void tap(MainActivity activity, int drawerItem) {
        android.support.design.widget.NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(drawerItem);
        activity.onNavigationItemSelected(item);
        settle();
    }

    protected static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.pager);
    }

    /** Lets the main looper run until the condition holds; replies arrive there. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no loading dialog shows. */
    protected static void settle() {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
        });
    }

    protected static void offline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The device has a network, but the server cannot be reached through it. */
    protected static void serverUnreachable() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    /** The server answers every call with an error status and no body. */
    protected static void serverFails() {
        System.setProperty("backend.status", "500");
    }

    /** Reloads the visible screen with the button. */
    protected static void reload(MainActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        settle();
    }

    /** Starts a reload with the button and leaves for another screen before its reply is in. */
    protected static void reloadAndLeave(MainActivity activity, int drawerItem) {
        activity.findViewById(R.id.fab).performClick();
        tap(activity, drawerItem);
    }

    /**
     * Leaves the screen of this drawer item during a reload whose reply brings the list, then
     * during one that fails.
     */
    protected static void leaveDuringReloads(MainActivity activity, int drawerItem) {
        tap(activity, drawerItem);
        reloadAndLeave(activity, R.id.nav_berita);
        tap(activity, drawerItem);
        serverUnreachable();
        reloadAndLeave(activity, R.id.nav_berita);
    }

    /** Installs an app that takes plain-text shares, as a device has. */
    protected static void shareTarget() {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "share.target";
        info.activityInfo.name = "share.target.Share";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /** The page of a pager whose view with this id shows this text. */
    protected static android.view.View page(android.view.ViewGroup pager, int id, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            android.widget.TextView view = pager.getChildAt(i).findViewById(id);
            if (text.contentEquals(view.getText())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows " + text);
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String html(android.webkit.WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data != null ? data.data : shadowOf(webView).getLastLoadData().data;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
