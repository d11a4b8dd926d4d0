/*
 * Shows a daily devotional for a chosen date in a WebView, lets the user step day by day or pick a
 * date, and shares the shown item through Facebook, Twitter or the system share sheet. Every date
 * change goes through changeButtonDate, which relabels the date button and reads a per-day file
 * cache. A cache miss, or a cached entry without a url, starts RenunganTask, which posts the date
 * as JSON, parses the reply, caches it and renders it. The two displayIsiRenungan overloads share
 * currentRenungan with the share handlers: the item variant stores the item there, and the
 * placeholder variant sets it to null and turns sharing off.
 */
package org.telvatix.mobile.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.kosalgeek.android.caching.FileCacher;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.telvatix.mobile.dialogs.DatePickerFragment;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.RenunganItem;
import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;
import org.telvatix.mobile.util.Libs;
import org.json.JSONException;
import org.json.JSONObject;

public class RenunganFragment extends Fragment {
    private WebView isiRenungan;
    private Button btnKalender;
    private ImageButton btnNextDay, btnPrevDay, btn_share, btn_twitter;
    /**
     * The day being shown. Set to now in onCreateView and moved by the day buttons and the date
     * picker.
     */
    private Date selectedDate;

    private ShareButton shareButtonFacebook;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Fixed when the fragment object is built, so the next-day limit does not advance while the
     * same fragment stays alive.
     */
    Date currentDate = new Date();
    /**
     * The item whose url and judul the three share handlers read. Each display call replaces it,
     * and the placeholder sets it to null.
     */
    RenunganItem currentRenungan = new RenunganItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback manager that the share dialog reports through. All three callbacks
        // registered below ignore the outcome.
        callbackManager = new CallbackManagerImpl();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });

        // Casts the host to AppCompatActivity and reaches its support action bar through the
        // delegate. This runs in onCreate, before any view of this fragment exists.
        AppCompatDelegate delegate = ((AppCompatActivity) getActivity()).getDelegate();
        android.support.v7.app.ActionBar actionbar = delegate.getSupportActionBar();
        actionbar.setTitle("Renungan Singkat");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_renungan, container, false);
        isiRenungan = v.findViewById(R.id.viewRenungan);
        btnKalender = v.findViewById(R.id.btn_kalender);
        shareButtonFacebook = v.findViewById(R.id.shareButtonFacebook);

        shareButtonFacebook.setEnabled(true);

        btn_twitter = v.findViewById(R.id.btn_twitter);
        btn_share = v.findViewById(R.id.btn_share);

        // Each view creation starts from today, whatever date was shown before.
        selectedDate = new Date();
        // Called before the day buttons are bound. changeButtonDate only needs btnKalender,
        // isiRenungan and the share buttons, which are already set.
        changeButtonDate();

        btnNextDay = v.findViewById(R.id.btn_next_day);
        btnPrevDay = v.findViewById(R.id.btn_prev_day);

        // The picker is seeded with today's date rather than selectedDate. The chosen date comes
        // back through ondate.
        btnKalender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment fragmentDatePicker = new DatePickerFragment();
                Calendar c = Calendar.getInstance();
                Bundle bundle = new Bundle();

                bundle.putInt("year", c.get(Calendar.YEAR));
                bundle.putInt("month", c.get(Calendar.MONTH));
                bundle.putInt("day", c.get(Calendar.DAY_OF_MONTH));
                fragmentDatePicker.setArguments(bundle);
                fragmentDatePicker.ondateSet = ondate;

                fragmentDatePicker.show(getFragmentManager(), "Date Picker");
            }
        });

        btnNextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving forward is allowed only while the day after selectedDate still compares
                // before currentDate. Otherwise the button is disabled and the user is told this
                // is the latest entry.
                if (currentDate.compareTo(Libs.addDay(selectedDate, 1))>0) {
                    selectedDate = Libs.addDay(selectedDate, 1);
                    changeButtonDate();
                } else {
                    btnNextDay.setEnabled(false);
                    showToast("Renungan ini adalah update terakhir.");
                }
            }
        });

        btnPrevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping back re-enables forward navigation. There is no lower bound on how far
                // back the user can go.
                btnNextDay.setEnabled(true);
                selectedDate = Libs.addDay(selectedDate, -1);
                changeButtonDate();
            }
        });

        shareButtonFacebook.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the site's detail path with the item's url appended, for example
                // ".../detilview/abc" for url "abc".
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://www.devotion-site.example/renungans/detilview/" + currentRenungan.url))
                        .build();

                // When the SDK cannot show a link-share dialog, the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(content);
                }
            }
        });

        btn_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // MalformedURLException can only come from the concatenated string. It is
                    // reported with an alert instead of opening the composer.
                    URL targetURL = new URL("https://www.devotion-site.example/renungans/detilview/" + currentRenungan.url);
                    TweetComposer.Builder builder = new TweetComposer.Builder(getContext())
                            .text(currentRenungan.judul)
                            .url(targetURL);
                    builder.show();
                } catch (MalformedURLException e) {
                    alert.showAlertDialog(getContext(), "Ada kesalahan...",  "Ada kesalahan penterjemahan URL!", false);
                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    URL targetURL = new URL("https://www.devotion-site.example/renungans/detilview/" + currentRenungan.url);
                    Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                            .setType("text/plain")
                            .setText(currentRenungan.judul + "\n" + targetURL)
                            .getIntent();

                    // resolveActivity returns null when no installed app accepts a text/plain
                    // send. Starting the intent anyway would throw ActivityNotFoundException.
                    if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(shareIntent);
                    }
                } catch (MalformedURLException e) {
                    alert.showAlertDialog(getContext(), "Ada kesalahan...",  "Ada kesalahan penterjemahan URL!", false);
                }
            }
        });
        return v;
    }

    public void changeButtonDate() {
        // The button shows a day as "05-Mar-2017"; its cache is looked up under the name that
        // RenunganTask writes, "renungan20170305.dat".
        String tanggalTombol = Libs.dateToString(selectedDate,"dd-MMM-yyyy");
        btnKalender.setText(tanggalTombol);

        FileCacher<RenunganItem> renunganCache = new FileCacher<>(getActivity(), "renungan"+Libs.dateToString(selectedDate,"yyyyMMdd")+".dat");

        // There are three outcomes. With no file, the item is fetched. A file whose item has a
        // null url is deleted and refetched. A read error shows the placeholder without any fetch.
        if (!renunganCache.hasCache()) {
            getRenunganFromServer();
        } else {
            try {
                RenunganItem cekRenungan = renunganCache.readCache();
                // An entry without a url cannot be linked or shared, so it is treated like a miss.
                if (cekRenungan.url==null) {
                    renunganCache.clearCache();
                    getRenunganFromServer();
                } else {
                    displayIsiRenungan(cekRenungan);
                }
            } catch (IOException e) {
                displayIsiRenungan();
            }
        }
    }

    private void displayIsiRenungan() {
        // The placeholder clears the current item and disables sharing, because there is no link
        // to share.
        currentRenungan = null;
        shareButtonFacebook.setEnabled(false);
        btn_twitter.setEnabled(false);
        btn_share.setEnabled(false);

        String myData = "Renungan pada tanggal tersebut belum tersedia.";

        isiRenungan.setFocusableInTouchMode(false);
        isiRenungan.setFocusable(false);
        isiRenungan.getSettings().setDefaultTextEncodingName("UTF-8");

        // The style block sets body text and the orange footer bar. The pieces are joined as
        // header, style, body start, content, footer div and closing tags.
        String myHeaderBegin = "<html><head><style type=\"text/css\">body{color: #000;line-height: 150%;font-size:1.3em;}";
        String myFooterBegin = "#footer{bottom:0; font-size: 0.75em; background-color:#e36621; color: #fff; text-align: center; padding: 4px 0;}";
        String myFooterEnd = "</style></head><body>";
        String myFooter = "</div></body></html>";

        // Unlike the item page, this page puts an empty paragraph before the footer div. myFooter
        // closes that div.
        String myFooterJumpLine = "<p>&nbsp</p><div id=\"footer\">",
                myFooterTeks = "@2017 devotion-site.example";
        String dataRender = myHeaderBegin + myFooterBegin + myFooterEnd + myData + myFooterJumpLine + myFooterTeks + myFooter;

        WebSettings webSettings = isiRenungan.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // The HTML is loaded with a dummy base URL and an empty history URL. LOAD_NO_CACHE
        // concerns the WebView's own HTTP cache, not the .dat file cache.
        isiRenungan.loadDataWithBaseURL("fake://not/needed", dataRender, "text/html; charset=UTF-8", "utf-8", "");
    }

    private void displayIsiRenungan(RenunganItem renungan) {

        currentRenungan = renungan;

        // Sharing is enabled only when the item has a url to build the link from.
        if (currentRenungan.url!=null) {
            shareButtonFacebook.setEnabled(true);
        } else {
            shareButtonFacebook.setEnabled(false);
        }
        // The Twitter and system share buttons follow whatever state the Facebook button was just
        // given.
        btn_twitter.setEnabled(shareButtonFacebook.isEnabled());
        btn_share.setEnabled(shareButtonFacebook.isEnabled());

        String myData;
        // isi is inserted as HTML markup. judul, ayat and penulis are concatenated as they are, so
        // markup in any of them renders as well.
        myData = "<h2 style=\"text-align:center; line-height: 1.2; color: #e36621;\">" + renungan.judul + "</h2>" +
                "<h4>" + renungan.ayat + "</h4>" +
                renungan.isi + "<p>&nbsp</p>" +
                "<small>" + renungan.penulis + "</small>" +
                "<p>&nbsp</p>";

        isiRenungan.setFocusableInTouchMode(false);
        isiRenungan.setFocusable(false);
        isiRenungan.getSettings().setDefaultTextEncodingName("UTF-8");

        String myHeaderBegin = "<html><head><style type=\"text/css\">body{color: #000;line-height: 150%;font-size:1.3em;}";
        String myFooterBegin = "#footer{bottom:0; font-size: 0.75em; background-color:#e36621; color: #fff; text-align: center; padding: 4px 0;}";
        String myFooterEnd = "</style></head><body>";
        String myFooter = "</div></body></html>";

        String myFooterJumpLine = "<div id=\"footer\">",
                myFooterTeks = "@2017 devotion-site.example";
        String dataRender = myHeaderBegin + myFooterBegin + myFooterEnd + myData + myFooterJumpLine + myFooterTeks + myFooter;

        WebSettings webSettings = isiRenungan.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        isiRenungan.loadDataWithBaseURL("fake://not/needed", dataRender, "text/html; charset=UTF-8","utf-8", "");
    }

    private void getRenunganFromServer() {
        // Without a network only a toast appears. The button already shows the new date, while the
        // WebView keeps its previous content.
        if (JsonUtils.isNetworkAvailable(getActivity())) {
            String url = "https://www.devotion-site.example/renungans/kanggomobile";
            // The task reads index 0 as the endpoint and index 1 as the date in yyyy-MM-dd form.
            new RenunganTask(getActivity()).execute(url, Libs.dateToString(selectedDate, "yyyy-MM-dd"));
        } else {
            showToast("No Network Connection!!!");
        }
    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is zero-based, so the month gets +1 and is not zero-padded. For
            // example, 2017, 2, 5 becomes "2017-3-5".
            String dateSelectString = String.valueOf(year) + "-" + String.valueOf(month+1) +"-" + String.valueOf(dayOfMonth);
            try {
                Date dateSelect = Libs.stringToDate(dateSelectString, "yyyy-MM-dd");
                // A date after today keeps the previous selectedDate. changeButtonDate still runs
                // below and reloads that day.
                if (dateSelect.compareTo(Libs.getCurrentDateTime("yyyy/MM/dd"))>0) {
                    showToast("Renungan ini adalah update terakhir.");
                } else {
                    selectedDate = dateSelect;
                }
            } catch (ParseException e) {}
            changeButtonDate();
        }
    };

    /**
     * Declared as an inner class, so it can call the fragment's displayIsiRenungan, getView, alert
     * and showToast.
     */
    final class RenunganTask extends AsyncTask<String, Void, String> {

        FragmentActivity activity;
        ProgressDialog pDialog;

        public RenunganTask(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so it covers the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // For 2017-03-05 the body is {"year":2017,"month":"3","day":5}: year and day are
            // numbers, and month is a string. If parsing or putting fails, whatever was filled so
            // far is still posted.
            JSONObject json = new JSONObject();
            try {
                Date d = Libs.stringToDate(params[1], "yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                json.put("year", year);
                // Calendar months are zero-based; the server expects 1-12
                json.put("month", String.valueOf(month+1));
                json.put("day", day);

            } catch (JSONException|ParseException ex) {

            }
            // The returned string goes to onPostExecute, where null or empty is treated as a
            // connection failure.
            return JsonUtils.getJSONString(params[0], "application/json", json);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pDialog!=null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            // The screen may have been left while the fetch ran; its view is gone then.
            if (getView() == null) {
                return;
            }
            // On a failure both a toast and a non-cancelable-style alert are shown, and the view
            // keeps its previous content.
            if (result == null || result.length() == 0) {
                showToast("Server Connection Error");
                alert.showAlertDialog(activity, "Server Connection Error",
                        "May Server Under Maintaines Or Low Network", false);
            } else {
                try {
                    String snackBarText;
                    JSONObject jObj = new JSONObject(result);
                    // The reply must hold an object under "Renungan" with every field below. Any
                    // missing key throws JSONException and leads to the placeholder and a
                    // not-found snackbar.
                    JSONObject jObjResult = jObj.getJSONObject("Renungan");

                    RenunganItem renungan = new RenunganItem();
                    renungan.id = jObjResult.getString("id");
                    renungan.judul = jObjResult.getString("judul");
                    renungan.isi = jObjResult.getString("isi");
                    renungan.ayat = jObjResult.getString("ayat");
                    renungan.penulis = jObjResult.getString("penulis");
                    renungan.publish_date = jObjResult.getString("publish_date");
                    // The server's "uri" field becomes the item's url, which decides whether
                    // sharing is enabled.
                    renungan.url = jObjResult.getString("uri");

                    try {
                        // The cache file is named from the server's publish_date, not the
                        // requested date. For example, "2017-03-05 06:00:00" gives
                        // renungan20170305.dat, so a reply dated another day is cached under that
                        // other day.
                        Date d = Libs.stringToDate(jObjResult.getString("publish_date"), "yyyy-MM-dd HH:mm:ss");
                        String fileTanggal = Libs.dateToString(d, "yyyyMMdd");
                        FileCacher<RenunganItem> renunganCache = new FileCacher<>(activity, "renungan" + fileTanggal + ".dat");
                        renunganCache.writeCache(renungan);
                        displayIsiRenungan(renungan);
                        snackBarText = "Renungan telah terupdate.";
                    } catch (ParseException|IOException e1) {
                        displayIsiRenungan(renungan);
                        snackBarText = "Renungan telah terupdate.";
                    }

                    // getView was checked as non-null above, so the snackbar has a view to attach
                    // to.
                    Snackbar.make(getView(), snackBarText, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } catch (JSONException e) {
                    displayIsiRenungan();
                    Snackbar.make(getView(), "Renungan pada tanggal tersebut tidak ditemukan.", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        }
    }

    /**
     * Used from click handlers, the date listener and the task, and always shows the message with
     * the long duration.
     */
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
