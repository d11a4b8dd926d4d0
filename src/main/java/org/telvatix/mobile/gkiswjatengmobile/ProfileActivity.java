/*
 * Shows the synod profile in a WebView. The HTML text comes from sinode.dat when that cache
 * exists; otherwise SinodeTask fetches it, caches the answer and then displays it.
 * displayIsiSinode wraps the text in a styled page with a link to the full profile at the top, and
 * MyWebViewClient sends every link tapped in the page to an outside app. With neither network nor
 * cache, the page stays empty and only a toast appears.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;

import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
	Toolbar toolbar;
	/**
	 * Application context, kept so SinodeTask can write the cache.
	 */
	Context profileContext;
	AlertDialogManager alert = new AlertDialogManager();
	private WebView isiSinode;
	/**
	 * Content view of the window, used as the parent for the Snackbar shown after an update.
	 */
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		profileContext = getApplicationContext();

		rootView = getWindow().getDecorView().findViewById(android.R.id.content);

		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Profil Gereja Contoh");
		setSupportActionBar(toolbar);
		// The up arrow reaches onOptionsItemSelected as android.R.id.home and acts as back.
		getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);

		isiSinode = findViewById(R.id.view_sinode);
		isiSinode.setWebViewClient(new MyWebViewClient());

		FileCacher<String> fileCacher = new FileCacher<>(GkiApplication.getContext(), "sinode.dat");
		// Once sinode.dat exists, this screen uses it without contacting the server; this class
		// never deletes it.
		if (!fileCacher.hasCache()) {
			if (JsonUtils.isNetworkAvailable(ProfileActivity.this)) {
				new SinodeTask().execute("https://www.synod.example/sinodes/kanggomobile");
			} else {
				showToast("No Network Connection!!!");
			}
		} else {
			try {
				displayIsiSinode(fileCacher.readCache());
			} catch (IOException e) {
				// A failed read still shows the page frame and the top link, with empty content.
				displayIsiSinode("");
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static and built on the application context, so onCreate and the task can both call it.
	 */
	public static void showToast(String message) {
		Toast.makeText(GkiApplication.getContext(), message, Toast.LENGTH_LONG).show();
	}

	final class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	private void displayIsiSinode(String isi) {
		isiSinode.setFocusableInTouchMode(false);
		isiSinode.setFocusable(false);
		isiSinode.getSettings().setDefaultTextEncodingName("UTF-8");
		// The fetched text is inserted as raw HTML between the top link and a blank paragraph.
		String html = "<html><head><style type=\"text/css\">body{color: #000;line-height: 150%;font-size:1.0em;}" +
				"#footer{bottom:0; font-size: 0.75em; background-color:#e36621; color: #fff; text-align: center; padding: 4px 0;}" +
				"a:link, a:visited { background-color: #f44336; color: white; padding: 6px 25px; text-align: center; text-decoration: none; display: inline-block;}" +
				"a:hover, a:active {" +
				"background-color: red;" +
				"}" +
				"</style></head>" +
				"<body><a href=\"https://www.synod.example/sinodes\">[Profil Sinode Lengkap]</a><p>&nbsp</p>" +
				isi + "<p>&nbsp</p></body></html>";
		// Unlike loadData, this takes the '#' of the style as text, not as the start of a fragment.
		isiSinode.loadDataWithBaseURL(null, html, "text/html;charset=UTF-8", "utf-8", null);
		isiSinode.reload();
	}

	final class SinodeTask extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(ProfileActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request body is {"id": 30}. JsonUtils.getJSONString receives the URL given to
			// execute, the content type and this object, and its returned string is passed on to
			// onPostExecute.
			JSONObject json = new JSONObject();
			try {
				json.put("id", 30);
			} catch (JSONException e) {
			}
			return JsonUtils.getJSONString(params[0], "application/json", json);
		}

		@Override
		protected void onPostExecute(String isiSinode) {
			super.onPostExecute(isiSinode);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			// Null or empty text counts as a server failure, and nothing is cached, so the next
			// visit fetches again.
			if (isiSinode == null || isiSinode.length() == 0) {
				showToast("Server Connection Error");
				alert.showAlertDialog(ProfileActivity.this, "Server Connection Error", "May Server Under Maintaines Or Low Network", false);
			} else {
				FileCacher<String> fileCacher = new FileCacher<>(profileContext, "sinode.dat");
				try {
					// Written before display; a failed write is ignored and the text is shown
					// anyway.
					fileCacher.writeCache(isiSinode);
				} catch (IOException e) {
				}
				displayIsiSinode(isiSinode);
				Snackbar.make(rootView, "Deskripsi Sinode telah terupdate.", Snackbar.LENGTH_LONG).setAction("Action", null).show();

			}
		}
	}

}
