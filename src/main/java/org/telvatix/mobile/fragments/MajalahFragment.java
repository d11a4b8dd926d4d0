/*
 * Shows magazine entries in a RecyclerView, as a grid of two columns by default, filled from a
 * file cache or through ApiManager.getMajalah. onCreateView chooses the source from a static
 * reload flag, with the same rules as the news list. Each successful fetch rebuilds the adapter,
 * rewrites the cache and clears the flag, and a failed fetch shows the cached list again. The
 * hosting activity must implement OnListFragmentInteractionListener. onAttach stores that
 * listener, each new MajalahAdapter receives it, and onDetach clears it.
 */
package org.telvatix.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;
import java.util.ArrayList;

import org.telvatix.mobile.adapters.MajalahAdapter;
import org.telvatix.mobile.gkiswjatengmobile.AboutActivity;
import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.items.Majalah;
import org.telvatix.mobile.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class MajalahFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Replaced in onCreate whenever arguments exist. getInt returns 0 for a missing key, which
     * setAdapter treats as a single column.
     */
    private int mColumnCount = 2;
    private OnListFragmentInteractionListener mListener;
    private ProgressDialog pDialog;
    private View view;
    /**
     * Shared by all instances. newInstance sets it to true after the constructor resets it, so a
     * fragment made there fetches when online. One made by the constructor alone prefers the
     * cache. A fetch whose cache write succeeds sets it back to false.
     */
    private static boolean isReload = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MajalahFragment() {
        isReload = false;
    }

    /**
     * Always asks for two columns and forces a network load on the next onCreateView.
     */
    @SuppressWarnings("unused")
    public static MajalahFragment newInstance() {
        MajalahFragment fragment = new MajalahFragment();
        isReload = true;
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, 2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because setAdapter casts it to a RecyclerView, so the layout's root must
        // be a RecyclerView.
        view = inflater.inflate(R.layout.fragment_majalah_list, container, false);

        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar().setTitle("Majalah");

        // The same file name is used in both fetch callbacks, so they share this cache.
        FileCacher<ArrayList<Majalah>> cacher = new FileCacher<>(getActivity(), "majalahcache.dat");

        if(isReload){
            if(JsonUtils.isNetworkAvailable(getActivity())){
                loadFirstPage();
            }else{
                showToast("No Network Connection!!!");
                if(cacher.hasCache()){
                    try {
                        ArrayList<Majalah> arrayList = cacher.readCache();
                        setAdapter(arrayList);
                    } catch (Exception e) {
                    }
                }
            }
        }else{
            // Stays true when there is no cache or when reading it throws, so either case falls
            // through to the connectivity check and a fetch.
            boolean loadNet = true;
            if(cacher.hasCache()){
                try {
                    ArrayList<Majalah> arrayList = cacher.readCache();
                    setAdapter(arrayList);
                    loadNet = false;
                } catch (Exception e) {
                }
            }
            if(loadNet){
                if(JsonUtils.isNetworkAvailable(getActivity()))
                {
                    loadFirstPage();
                }
                else {
                    showToast("No Network Connection!!!");
                }
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time, before any view is built.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void showToast(String message){
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
            Intent i = new Intent(getActivity(), AboutActivity.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new layout manager and a new adapter on every call, so each call fully replaces the
     * shown list. An empty list shows nothing and, unlike the news list, does not fall back to the
     * cache.
     */
    private void setAdapter(ArrayList<Majalah> arrayList){
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view;
        // A count of 0 or 1 gives a vertical list. Any larger value, such as the default 2, gives
        // a grid with that many columns.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }
        // mListener is null if the fragment has been detached since onAttach.
        MajalahAdapter majalahAdapter = new MajalahAdapter(arrayList, mListener);
        recyclerView.setAdapter(majalahAdapter);
        majalahAdapter.notifyDataSetChanged();
    }

    private void loadFirstPage(){
        // Not cancellable, so it blocks the screen until one of the callbacks dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        ApiManager.getMajalah(new Callback<ArrayList<Majalah>>() {
            @Override
            public void onResponse(Call<ArrayList<Majalah>> call, Response<ArrayList<Majalah>> response) {
                ArrayList<Majalah> dataMajalah = response.body();
                // An error status brings no list; it is handled as a failure.
                if (dataMajalah == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                setAdapter(dataMajalah);
                // Uses the application context, which remains valid when the response arrives
                // after the fragment has left its activity.
                FileCacher<ArrayList<Majalah>> cacher = new FileCacher<>(GkiApplication.getContext(), "majalahcache.dat");
                try {
                    // The old cache is cleared before the new list is written. The flag is cleared
                    // only when the write does not throw, so a failed write makes the next
                    // creation fetch again.
                    if(cacher.hasCache()){
                        cacher.clearCache();
                    }
                    cacher.writeCache(dataMajalah);
                    isReload=false;
                } catch (IOException e) {
                }
                if (pDialog!=null&&pDialog.isShowing())
                    pDialog.dismiss();
                // The fragment's view is gone if the screen was left meanwhile.
                if (getView() != null)
                    Snackbar.make(getView(), "Berita Majalah telah terupdate.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
            }

            @Override
            public void onFailure(Call<ArrayList<Majalah>> call, Throwable t) {
                // A reload is a new fragment, so the list shown before comes back from the cache.
                if (getView() != null)
                    Snackbar.make(getView(), "Gagal untuk mendapatkan daftar Majalah.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                FileCacher<ArrayList<Majalah>> cacher = new FileCacher<>(getActivity(), "majalahcache.dat");
                // Checking hasCache first skips the read when nothing was ever stored. In that
                // case the list keeps whatever it already showed.
                if (cacher.hasCache()) {
                    try {
                        setAdapter(cacher.readCache());
                    } catch (IOException e) {
                    }
                }

                if (pDialog!=null&&pDialog.isShowing())
                    pDialog.dismiss();
            }
        });

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Implemented by the host activity. Its instance is handed to each MajalahAdapter,
         * together with the list of entries.
         */
        void onListFragmentInteraction(Majalah item);
    }
}
