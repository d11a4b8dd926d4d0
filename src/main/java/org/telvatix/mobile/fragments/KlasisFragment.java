/*
 * Shows church districts as groups of an expandable list, with their churches as children. The
 * data comes from ProfilDatabaseHelper and a search box filters it by church name. Tapping a
 * church checks its last_update in the churches table through ChurchDatabaseHelper. A record 30 or
 * more days old, or with no row, is fetched from the server by GerejaTask, stored with
 * syncToChurch and then displayed. A fresher record is read locally and shown at once. The
 * selectedKlasis field links the tap to the task's later result.
 */
package org.telvatix.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.telvatix.mobile.adapters.KlasisListAdapter;
import org.telvatix.mobile.data.ChurchDatabaseHelper;
import org.telvatix.mobile.data.ProfilDatabaseHelper;
import org.telvatix.mobile.gkiswjatengmobile.InfoGerejaActivity;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Gereja;
import org.telvatix.mobile.items.GerejaItem;
import org.telvatix.mobile.items.Klasis;
import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;
import org.telvatix.mobile.util.Libs;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.json.JSONException;
import org.json.JSONObject;

public class KlasisFragment extends Fragment {

    /**
     * Group order for the list; a group's position indexes this list and its id keys both maps
     * below.
     */
    private List<Klasis> listDataHeader;
    /**
     * Complete church lists per district id, loaded once and never changed by searching.
     */
    private HashMap<Integer, List<GerejaItem>> listDataChild;
    /**
     * The filtered lists the adapter shows. It starts as a copy of the full map, so the search can
     * clear and refill it without touching listDataChild.
     */
    private HashMap<Integer, List<GerejaItem>> listDataChildDisplayed;
    private KlasisListAdapter klasisListAdapter;
    private AlertDialogManager alert = new AlertDialogManager();
    /**
     * Written on each child tap and read by GerejaTask.onPostExecute to fill the fetched church's
     * district id and to look up its district.
     */
    int selectedKlasis;
    private ProfilDatabaseHelper dbHelper;
    private ChurchDatabaseHelper churchHelper;
    private ExpandableListView exListKlasis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_klasis, container, false);

        exListKlasis = view.findViewById(R.id.lvKlasis);


        this.setHasOptionsMenu(true);
        Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getDelegate().getSupportActionBar()).setTitle("Klasis/Gereja");

        // load datas from db
        listDataChild = new HashMap<>();
        dbHelper = new ProfilDatabaseHelper(getContext());
        churchHelper = new ChurchDatabaseHelper(getContext());

        listDataHeader = dbHelper.getAllKlasis();
        for (Klasis klasis : listDataHeader) {
            List<GerejaItem> gerejaItemList = dbHelper.getAllGerejaItem(klasis.id);
            listDataChild.put(klasis.id, gerejaItemList);
        }

        listDataChildDisplayed = new HashMap<>(listDataChild);

        dbHelper.close();

        klasisListAdapter = new KlasisListAdapter(getContext(), listDataHeader, listDataChildDisplayed);

        // setting list adapter
        exListKlasis.setAdapter(klasisListAdapter);

        exListKlasis.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                        int childPosition, long id) {

                // The group position maps to a district id, and that id selects the displayed,
                // possibly filtered, list, so childPosition matches what is on screen.
                GerejaItem gereja = listDataChildDisplayed.get(listDataHeader.get(groupPosition).id).get(childPosition);
                int gerejaId = gereja.id;

                selectedKlasis = listDataHeader.get(groupPosition).id;
                boolean fromServer = false;
                try {
                    Date churchLastUpdate = null;
                    String query = "SELECT last_update FROM churches WHERE churches.id=" + gerejaId;

                    SQLiteDatabase db = churchHelper.getWritableDatabase();
                    Cursor cursor = db.rawQuery(query, null);

                    if (cursor.moveToFirst()) {
                        // Dates are stored as text in the yyyy/MM/dd HH:mm:ss form; a string that
                        // does not parse raises ParseException and the tap does nothing.
                        churchLastUpdate = Libs.stringToDate(cursor.getString(0), "yyyy/MM/dd HH:mm:ss");
                    }
                    cursor.close();
                    if (churchLastUpdate != null) {

                        Interval intervalUpdate = new Interval(churchLastUpdate.getTime(), Libs.getCurrentDateTime("yyyy/MM/dd HH:mm:ss").getTime());
                        Duration durationUpdate = intervalUpdate.toDuration();
                        // getStandardDays counts whole 24-hour days. A record updated 45 days ago
                        // gives 45, which is at least 30, so it is refetched; one updated 29 days
                        // and 23 hours ago gives 29 and is read locally.
                        if (durationUpdate.getStandardDays() >= 30)// MONTH (30 days)
                        {
                            fromServer = true;
                            getGerejaFromServer(String.valueOf(gerejaId));
                        }
                    } else {
                        // No row for this id means the church was never fetched, so it always
                        // comes from the server.
                        fromServer = true;
                        getGerejaFromServer(String.valueOf(gerejaId));
                    }

                    // When a fetch has started, GerejaTask opens the info screen itself; opening
                    // it here as well would show it twice.
                    if (!fromServer){
                        Gereja gerejaSingle = churchHelper.getChurch(gerejaId);
                        Klasis klasis = dbHelper.getKlasis(selectedKlasis);
                        displayInfoGereja(gerejaSingle, klasis);
                    }
                } catch (ParseException ignored) {
                }
                // Returning false leaves the click unconsumed, so the list's default child click
                // handling still runs.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Expand Listener

        MenuItemCompat.setOnActionExpandListener(
                menu.findItem(R.id.search),
                new MenuItemCompat.OnActionExpandListener() {

                    // Called when SearchView is Expanding
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {

                        searchView.setVisibility(View.VISIBLE);
                        return true;
                    }

                    // Called when SearchView is Collapsing
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Returning true only when the box was visible lets the collapse go ahead
                        // once. The current adapter is reattached and all groups are collapsed.
                        if (searchView.getVisibility() == View.VISIBLE) {
                            searchView.setVisibility(View.INVISIBLE);
                            exListKlasis.setAdapter(klasisListAdapter);
                            for (int i = 0; i < listDataHeader.size(); i++) {
                                exListKlasis.collapseGroup(i);
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

        // Listener for TextChangedEvents
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Filters the churches by name whenever the text changes
            @Override
            public boolean onQueryTextChange(String query) {

                // Every district gets a fresh empty list first, so a district with no match shows
                // as an empty group instead of keeping old results.
                listDataChildDisplayed.clear();
                for (Klasis klasis : listDataHeader) {
                    listDataChildDisplayed.put(klasis.id, new ArrayList<>());
                }

                List<GerejaItem> listSearch;
                List<Integer> listId = new ArrayList<>(listDataChild.keySet());
                listSearch = new ArrayList<>();
                for (int headerIdx : listId) {
                    listSearch.addAll(listDataChild.get(headerIdx));
                }
                GerejaItem tempGereja;
                for (int i = 0; i < listSearch.size(); i++) {
                    tempGereja = listSearch.get(i);
                    String charText = query.toLowerCase();
                    // The match is a case-insensitive substring test. "sal" matches any name
                    // containing "Sal" or "SAL", and an empty query matches every church. Each
                    // church's klasis_id must be a key put above, or the get returns null.
                    if (tempGereja.nama_gereja.toLowerCase().contains(charText)) {
                        listDataChildDisplayed.get(tempGereja.klasis_id).add(tempGereja);
                    }
                }

                // A new adapter is built on every change. Groups are expanded only for a non-empty
                // query, so clearing the box shows the full list collapsed.
                klasisListAdapter = new KlasisListAdapter(getContext(), listDataHeader, listDataChildDisplayed);
                exListKlasis.setAdapter(klasisListAdapter);
                if (!query.isEmpty()) {
                    for (int i = 0; i < listDataHeader.size(); i++) {
                        exListKlasis.expandGroup(i);
                    }
                }

                // Returning false on both callbacks leaves the search view's default behavior in
                // place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

        });
    }

    public void displayInfoGereja(Gereja gereja, Klasis klasis) {
        Intent infoGereja = new Intent(getContext().getApplicationContext(), InfoGerejaActivity.class);
        infoGereja.putExtra("GEREJA_ITEM", gereja);
        infoGereja.putExtra("KLASIS_ITEM", klasis);
        startActivity(infoGereja);
    }

    public void getGerejaFromServer(String id) {
        String url = "https://www.synod-mobile.example/churches/kanggomobile";
        if (JsonUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {

            // The URL and the church id arrive in doInBackground as param[0] and param[1].
            new GerejaTask().execute(url, id);
        } else {
            showToast("No Network Connection!!!");
        }
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    final class GerejaTask extends AsyncTask<String, Void, String>
    {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... param)
        {
            // The request body is {"Church":{"id":<id>}}, with the id sent as a string.
            final JSONObject json = new JSONObject();
            try
            {
                JSONObject churchJson = new JSONObject();
                churchJson.put("id", param[1]);
                json.put("Church", churchJson);
            }
            catch (JSONException ignored)
            {
            }

            return JsonUtils.getJSONString(param[0], "application/json", json);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before the view check, so it also closes when the screen was
            // left.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // The screen may have been left while the fetch ran; its view is gone then.
            if (getView() == null)
                return;
            if (result != null && result.length() != 0)
            {
                try
                {
                    JSONObject churchJson = new JSONObject(result);
                    Gereja church = new Gereja();
                    // Any missing key raises JSONException, which is caught below, so a partial
                    // reply shows nothing and stores nothing.
                    church.id = churchJson.getInt("churchId");
                    church.nama_gereja = churchJson.getString("churchNamaGereja");
                    // The district comes from the last tapped group, not from the reply.
                    church.klasis_id = selectedKlasis;
                    church.sejarah = churchJson.getString("churchSejarah");
                    church.kebaktian = churchJson.getString("churchKebaktian");
                    church.alamat = churchJson.getString("churchAlamat");
                    church.blog = churchJson.getString("churchBlog");
                    church.email = churchJson.getString("churchEmail");
                    church.telp = churchJson.getString("churchTelp");
                    church.uri = churchJson.getString("churchUri");
                    // The pastor, gallery and bajem arrays are kept as JSON text in the Gereja
                    // fields.
                    church.pendetas = churchJson.getJSONArray("churchPendeta").toString();
                    church.imgPath = churchJson.getJSONArray("churchGallery").toString();
                    church.bajem = churchJson.getJSONArray("churchBajem").toString();

                    // The fetched church is stored through ChurchDatabaseHelper before the info
                    // screen opens.
                    churchHelper.syncToChurch(church);

                    displayInfoGereja(church, dbHelper.getKlasis(selectedKlasis));

                    Snackbar.make(Objects.requireNonNull(getView()), "Profil Gereja telah terupdate.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
                catch (JSONException ignored)
                {
                }
            }
            else
            {
                // A null or empty reply from getJSONString is treated as a connection failure and
                // reported twice, as a toast and as an alert dialog.
                showToast("Server Connection Error");
                alert.showAlertDialog(getActivity(), "Server Connection Error", "May Server Under Maintaines Or Low Network", false);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the blocking dialog is up while the
            // request runs.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }
}
