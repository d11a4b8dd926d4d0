/*
 * Shows the app name from resources and the installed package's versionName as two lines, under a
 * "Tentang" toolbar.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbar("Tentang");

        // Stays empty if the package lookup throws, so the second line then reads "Versi " with
        // nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView textAbout = findViewById(R.id.text_about);
        textAbout.setText(getString(R.string.app_name) + "\nVersi " + version);
    }
}
