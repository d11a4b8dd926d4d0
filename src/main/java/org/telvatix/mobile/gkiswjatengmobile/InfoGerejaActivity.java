/*
 * Builds one HTML page for a church and shows it in the view_gereja WebView: a heading, the klasis
 * name, then titled sections filled from the Gereja fields. Fields that hold JSON arrays as text
 * (imgPath, pendetas, bajem) go through list first, and each image becomes a full-width img tag
 * under a fixed host.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import org.telvatix.mobile.items.Gereja;
import org.telvatix.mobile.items.Klasis;

/**
 * The profile of one church, passed as "GEREJA_ITEM", in its klasis, passed as "KLASIS_ITEM".
 */
public class InfoGerejaActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_gereja);

        Gereja gereja = getIntent().getParcelableExtra("GEREJA_ITEM");
        Klasis klasis = getIntent().getParcelableExtra("KLASIS_ITEM");
        // The church name titles the toolbar and also heads the page below.
        setToolbar(gereja.nama_gereja);

        StringBuilder gallery = new StringBuilder();
        // A null imgPath yields no entries, so the Galeri section stays empty.
        for (String image : list(gereja.imgPath)) {
            gallery.append("<img width=\"100%\" src=\"https://www.synod-mobile.example/").append(image).append("\">");
        }
        showHtml(R.id.view_gereja, "<h2 style=\"color: #e36621;\">" + gereja.nama_gereja + "</h2>"
                + "<p>" + klasis.nama + "</p>"
                + section("Alamat", gereja.alamat)
                + section("Telepon", gereja.telp)
                + section("Email", gereja.email)
                + section("Blog", "<a href=\"" + gereja.blog + "\">" + gereja.blog + "</a>")
                + section("Kebaktian", gereja.kebaktian)
                + section("Sejarah", gereja.sejarah)
                + section("Pendeta", String.join("<br>", list(gereja.pendetas)))
                + section("Bajem", String.join("<br>", list(gereja.bajem)))
                + section("Galeri", gallery.toString()));
    }

    private static String section(String title, String content) {
        return "<h4>" + title + "</h4><p>" + content + "</p>";
    }

    /** The server's arrays are kept as JSON text; an unreadable one shows as it is. */
    private static String[] list(String json) {
        // A missing array gives zero items, which String.join turns into "" rather than the text
        // "null".
        if (json == null) {
            return new String[0];
        }
        try {
            // For example ["A","B"] becomes {"A","B"}, which the join above shows as "A<br>B".
            JSONArray array = new JSONArray(json);
            String[] items = new String[array.length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = array.getString(i);
            }
            return items;
        } catch (JSONException e) {
            // Plain text such as a single name becomes a one-item array holding that text.
            return new String[]{json};
        }
    }
}
