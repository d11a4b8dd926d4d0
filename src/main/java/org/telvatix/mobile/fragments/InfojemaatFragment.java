/*
 * Shows a list of congregation news items, from the network or from the "infocache.dat" file
 * cache, and opens a detail screen for them when one is tapped. onCreateView picks the source from
 * the static isReload flag and network availability. loadFirstPage fetches through ApiManager,
 * shows the result and rewrites the cache. Both of its callbacks end in setAdapter, which falls
 * back to the cache when given an empty list. A tap copies every adapter item into parcels and
 * passes them, with the tapped position, to InfojemaatDetail_Activity.
 */
package org.telvatix.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;
import java.util.ArrayList;

import org.telvatix.mobile.adapters.InfojemaatAdapter;
import org.telvatix.mobile.gkiswjatengmobile.AboutActivity;
import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.gkiswjatengmobile.news.InfojemaatDetail_Activity;
import org.telvatix.mobile.items.InfojemaatItem;
import org.telvatix.mobile.parcels.InfojemaatParcel;
import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfojemaatFragment extends Fragment {

    private InfojemaatAdapter adapter;
    private ListView lsv_infojemaat;
    private AlertDialogManager alert = new AlertDialogManager();
    private ProgressDialog pDialog;
    /**
     * Static, so all instances share it. It is true only between newInstance and a successful
     * cache write, so a fragment the framework recreates reads the cache first.
     */
    private static boolean isReload = false;

    public InfojemaatFragment() {
        // a recreated fragment reads from the cache instead of reloading
        isReload = false;
    }

    public static InfojemaatFragment newInstance() {
        InfojemaatFragment fragment = new InfojemaatFragment();
        // Set after construction because the constructor clears the flag; in the other order
        // newInstance would never request a network load.
        isReload = true;
        Bundle args = new Bundle();
        args.putString("title", "Berita");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_infojemaat, container, false);
        this.setHasOptionsMenu(true);

        ((AppCompatActivity) InfojemaatFragment.this.getActivity()).getDelegate().getSupportActionBar().setTitle("Berita Jemaat");


        lsv_infojemaat = view.findViewById(R.id.lsv_infojemaat);
        adapter = new InfojemaatAdapter(getActivity(), new ArrayList<InfojemaatItem>());

        FileCacher<ArrayList<InfojemaatItem>> cache = new FileCacher<>(getActivity(), "infocache.dat");
        ArrayList<InfojemaatItem> list;
        // With isReload set, the network comes first and the cache is the offline fallback.
        // Without it the cache comes first and the network is used only when no cache exists.
        // Offline with no cache, no adapter is attached and the list stays empty.
        if (isReload) {
            if (JsonUtils.isNetworkAvailable(getActivity())) {
                loadFirstPage();
            } else {
                showToast("No Network Connection!!!");
                if (cache.hasCache()) {
                    try {
                        list = cache.readCache();
                        setAdapter(list);
                    } catch (IOException ignored) {

                    }
                }
            }
        } else {
            if (cache.hasCache()) {
                try {
                    list = cache.readCache();
                    setAdapter(list);
                } catch (IOException ignored) {
                }
            } else {
                if (JsonUtils.isNetworkAvailable(getActivity())) {
                    loadFirstPage();
                } else {
                    showToast("No Network Connection!!!");
                }
            }
        }


        // Every item is passed, not just the tapped one, so the detail screen gets the whole list
        // and starts at POSITION.
        lsv_infojemaat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                Toast.makeText(getActivity(), "Sedang dipersiapkan..", Toast.LENGTH_SHORT).show();
                Intent detailKegiatan = new Intent(getActivity(), InfojemaatDetail_Activity.class);

                ArrayList<InfojemaatParcel> parcelList = new ArrayList<>();
                for (InfojemaatItem item : adapter.itemsLatest) {
                    InfojemaatParcel parcel = new InfojemaatParcel();
                    parcel.infoId = item.infoId;
                    parcel.infoJudul = item.infoJudul;
                    parcel.infoIsi = item.infoIsi;
                    parcel.infoWaktu = item.infoWaktu;
                    // Stored image paths are relative, so each one is prefixed with the fixed
                    // server base before it is handed on.
                    parcel.infoImage = "https://www.synod-mobile.example/" + item.infoImage;
                    parcel.infoChurch = item.infoChurch;
                    parcel.infoUri = item.infoUri;

                    parcelList.add(parcel);
                }
                detailKegiatan.putExtra("POSITION", pos);
                detailKegiatan.putExtra("INFO_ITEM", parcelList);

                // Recording the tapped position and notifying lets the adapter redraw the rows for
                // the new selection before the detail screen opens.
                adapter.selectedItem = pos;
                adapter.notifyDataSetChanged();

                startActivity(detailKegiatan);

            }
        });

        return view;
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the about item is handled here; any other item goes to the default handling.
        if (id == R.id.action_about) {

            Intent aboutActivity = new Intent(getActivity(), AboutActivity.class);
            startActivity(aboutActivity);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty list falls back to the "infocache.dat" cache, and to an empty list if that read
     * fails. The adapter is reattached to the list view on every call.
     */
    private void setAdapter(ArrayList<InfojemaatItem> items) {
        if (items.size() == 0) {
            FileCacher<ArrayList<InfojemaatItem>> cache = new FileCacher<>(getActivity(), "infocache.dat");
            try {
                items = cache.readCache();
            } catch (IOException ignored) {
                items = new ArrayList<>();
            }
        }
        // Clearing first keeps repeated calls, such as a cache fill followed by a network result,
        // from stacking duplicate rows.
        adapter.clear();
        adapter.addNewsList(items);
        adapter.notifyDataSetChanged();
        lsv_infojemaat.setAdapter(adapter);
    }

    private void loadFirstPage() {
        // A non-cancelable progress dialog blocks the screen until one of the two callbacks
        // dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        ApiManager.getInfojemaat(new Callback<ArrayList<InfojemaatItem>>() {
            @Override
            public void onResponse(Call<ArrayList<InfojemaatItem>> call, Response<ArrayList<InfojemaatItem>> response) {
                ArrayList<InfojemaatItem> items = response.body();
                // An error status brings no list; it is handled as a failure.
                if (items == null) {
                    // Calling onFailure directly reuses its snackbar, cache fallback and dialog
                    // dismissal. The return keeps a null list from reaching setAdapter.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // An empty server list falls back to the cache inside setAdapter, but the empty
                // list is still written over the cache below.
                setAdapter(items);

                FileCacher<ArrayList<InfojemaatItem>> cache = new FileCacher<>(GkiApplication.getContext(), "infocache.dat");
                try {
                    if (cache.hasCache()) {
                        // Clearing before writing replaces the old cache contents. isReload is
                        // cleared only when the write succeeds, so after a failed write later
                        // recreated fragments still try the network.
                        cache.clearCache();
                    }
                    cache.writeCache(items);
                    isReload = false;
                } catch (IOException ignored) {
                }


                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // The fragment's view is gone if the screen was left meanwhile.
                if (getView() != null)
                    Snackbar.make(getView(), "Berita Jemaat terbaru telah terupdate.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
            }

            @Override
            public void onFailure(Call<ArrayList<InfojemaatItem>> call, Throwable t) {
                if (getView() != null)
                    Snackbar.make(getView(), "Gagal untuk mendapatkan berita terbaru.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();

                // On failure the list comes from "infocache.dat".
                FileCacher<ArrayList<InfojemaatItem>> cache = new FileCacher<>(GkiApplication.getContext(), "infocache.dat");
                ArrayList<InfojemaatItem> list;
                try {
                    // If the cache is missing or unreadable, the list keeps whatever it showed
                    // before.
                    list = cache.readCache();
                    setAdapter(list);
                } catch (IOException ignored) {
                }

                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }
}
