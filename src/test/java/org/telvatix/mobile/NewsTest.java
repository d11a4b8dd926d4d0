/*
 * Covers the news list on the start screen and its detail pager. The list is kept for a later
 * start without a network, a failing reload keeps the current rows, and a row opens
 * NewsDetail_Activity. In that activity the next and back menu items move the pager, and the
 * buttons share the item as plain text, as a tweet link and through a Facebook activity.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.telvatix.mobile.gkiswjatengmobile.MainActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.news.NewsDetail_Activity;

public class NewsTest extends AppTest {

    @Test
    public void listIsCachedForAStartWithoutNetwork() {
        ListView online = startApp().findViewById(R.id.lsv_latest);
        assertEquals(4, online.getAdapter().getCount());

        // The second startApp runs offline, so its four rows and the third title can only come
        // from what the first start stored.
        offline();
        ListView cached = startApp().findViewById(R.id.lsv_latest);
        assertEquals(4, cached.getAdapter().getCount());
        // getView with a null convertView builds the row afresh from the adapter's data at
        // position 2.
        TextView title = cached.getAdapter().getView(2, null, cached).findViewById(R.id.txt_newslistheadinglatest);
        assertEquals("Bakti Sosial di Lereng Merbabu", title.getText());
    }

    @Test
    public void failedReloadKeepsTheListAndLeavingDuringOneIsSafe() {
        MainActivity main = startApp();
        // A reply with an error status has no list.
        serverFails();
        reload(main);
        assertEquals(4, ((ListView) main.findViewById(R.id.lsv_latest)).getAdapter().getCount());

        // The failure comes in after the screen's view is gone.
        serverUnreachable();
        reloadAndLeave(main, R.id.nav_klasis);
    }

    @Test
    public void rowOpensDetailThatPagesAndShares() {
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.lsv_latest);
        // Position 1 with id 1 clicks the second row, and the detail then opens its pager at index
        // 1, the same item.
        list.performItemClick(null, 1, 1);
        Intent detail = nextStarted();
        assertEquals(NewsDetail_Activity.class.getName(), detail.getComponent().getClassName());

        NewsDetail_Activity activity = open(NewsDetail_Activity.class, detail);
        ViewPager pager = activity.findViewById(R.id.news_slider);
        assertEquals(1, pager.getCurrentItem());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_next);
        assertEquals(2, pager.getCurrentItem());
        shadow.clickMenuItem(R.id.menu_back);
        // Two backs from index 2 reach index 0, the first item, whose page is then found by its
        // title.
        shadow.clickMenuItem(R.id.menu_back);
        assertEquals(0, pager.getCurrentItem());

        android.view.View first = page(pager, R.id.text_newstitle, "Persiapan Paskah Bersama Jemaat");
        shareTarget();
        first.findViewById(R.id.btn_share).performClick();
        String text = nextStarted().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Persiapan Paskah Bersama Jemaat\nhttps://www.synod.example/news/detilview/"));

        first.findViewById(R.id.btn_twitter).performClick();
        android.net.Uri tweet = nextStarted().getData();
        assertEquals("Persiapan Paskah Bersama Jemaat", tweet.getQueryParameter("text"));
        // The tweet carries the same detail URL as the second line of the shared text, so both
        // shares point to one link.
        assertEquals(text.split("\n")[1], tweet.getQueryParameter("url"));

        first.findViewById(R.id.shareButtonFacebook).performClick();
        assertEquals("com.facebook.FacebookActivity", nextStarted().getComponent().getClassName());
    }
}
