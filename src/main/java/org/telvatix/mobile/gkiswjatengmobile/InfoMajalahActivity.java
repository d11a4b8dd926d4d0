package org.telvatix.mobile.gkiswjatengmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.telvatix.mobile.parcels.MajalahParcel;

/**
 * One magazine, passed as "MAJALAH_ITEM": its cover, edition, period and editorial note. The open
 * button opens the magazine's file, and the note ends with a link to its page.
 */
public class InfoMajalahActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_majalah);

        final MajalahParcel majalah = getIntent().getParcelableExtra("MAJALAH_ITEM");
        setToolbar(majalah.judul);

        Picasso.with(this)
                .load("https://www.telvatix.org/" + majalah.imgCover)
                .placeholder(R.drawable.error)
                .into((ImageView) findViewById(R.id.cover_majalah));

        findViewById(R.id.imageViewOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("https://www.telvatix.org/" + majalah.filename);
            }
        });

        showHtml(R.id.view_majalah, "<h3>" + majalah.judul + "</h3>"
                + "<p>Edisi " + majalah.edisi + " / Periode " + majalah.periode + "</p>"
                + majalah.mejaredaksi
                + "<p>&nbsp</p><a href=\"" + majalah.uri + "\">[Kunjungi Web]</a>");
    }
}
