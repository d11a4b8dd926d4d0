/*
 * Shows a list of news items in a ListView, filled either from a file cache or from the network
 * through ApiManager.getNews. onCreateView picks the source from the static reload flag. When the
 * flag is set, it fetches if online and otherwise falls back to the cache. When it is clear, it
 * prefers the cache and fetches only when there is no cache or reading it fails. loadFirstPage
 * shows a blocking progress dialog. Its callback either fills the list, rewrites the cache file
 * and clears the flag, or on failure shows the cached list again. A tap turns every shown item
 * into a NewsLatest and opens the detail screen with the whole list and the tapped position.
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
import java.util.Objects;

import org.telvatix.mobile.adapters.LatestAdapter;
import org.telvatix.mobile.gkiswjatengmobile.AboutActivity;
import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.gkiswjatengmobile.news.NewsDetail_Activity;
import org.telvatix.mobile.items.NewsItem;
import org.telvatix.mobile.parcels.NewsLatest;
import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestFragment extends Fragment {

    private ListView lsv_latest;
    private ArrayList<NewsLatest> listNewsLatest;
    private LatestAdapter adapter;
    private AlertDialogManager alert = new AlertDialogManager();
    /**
     * Shared by every instance. newInstance writes it after the constructor has reset it, so the
     * value passed there is the one onCreateView reads. Only a fetch whose cache write succeeds
     * sets it back to false.
     */
    private static boolean isReload = false;

    /**
     * When the fragment is recreated through this constructor alone, the flag is false, so the
     * cached list is preferred over a fetch.
     */
    public LatestFragment() {
        isReload = false;
    }

    private ProgressDialog pDialog;


    /**
     * Passing true makes the next onCreateView fetch from the network when a connection is
     * available. The title argument is read in onCreateView, but the action bar is always titled
     * "Berita".
     */
    public static LatestFragment newInstance(boolean reload ) {
        LatestFragment fragment = new LatestFragment();
        isReload = reload;
        Bundle args = new Bundle();
        args.putString("title", "Berita");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_latest,container,false);
        setHasOptionsMenu(true);

        String title;

        if(getArguments() != null){
            title =  getArguments().getString("title");
        }else{
            title = getResources().getString(R.string.app_name);
        }

        // requireNonNull throws a NullPointerException if the fragment has no activity yet or the
        // activity has no support action bar.
        Objects.requireNonNull(((AppCompatActivity) Objects.requireNonNull(getActivity())).getDelegate().getSupportActionBar()).setTitle("Berita");
        lsv_latest = view.findViewById(R.id.lsv_latest);
        // The adapter starts empty, and the ListView receives it only in setAdapter. Until a cache
        // read or fetch succeeds, the list shows nothing.
        adapter = new LatestAdapter(getActivity(), new ArrayList<NewsItem>());

        // The same file name is used by setAdapter and by both fetch callbacks, so all of them
        // read and write one cache.
        FileCacher<ArrayList<NewsItem>> cacher = new FileCacher<>(getActivity(), "beritacache.dat");

        if(isReload){
            if(JsonUtils.isNetworkAvailable(getActivity())){
                loadFirstPage();
            }else{
                showToast("No Network Connection!!!");
                if(cacher.hasCache()){
                    try {
                        ArrayList<NewsItem> arrayList = cacher.readCache();
                        setAdapter(arrayList);
                    } catch (IOException e) {
                    }
                }
            }
        }else{
            if(cacher.hasCache()){
                try {
                    ArrayList<NewsItem> arrayList = cacher.readCache();
                    setAdapter(arrayList);
                } catch (IOException e) {
                    // An unreadable cache falls back to a fetch without checking connectivity
                    // first.
                    loadFirstPage();
                }
            }else{
                if(JsonUtils.isNetworkAvailable(getActivity()))
                {
                    loadFirstPage();
                }
                else {
                    showToast("No Network Connection!!!");
                }
            }
        }


        lsv_latest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(getActivity(), "Sedang dipersiapkan..", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(),NewsDetail_Activity.class);
                // Rebuilt on every tap from the adapter's current items in the same order, so the
                // position i passed below indexes the tapped item within this list.
                listNewsLatest = new ArrayList<>();
                for(NewsItem item: adapter.itemsLatest){
                    NewsLatest newsLatest = new NewsLatest();
                    newsLatest.newsId = item.newsId;
                    newsLatest.categoryName = item.catName;
                    newsLatest.categoryId = item.catId;
                    newsLatest.newsTitle = item.newsJudul;
                    newsLatest.newsContent = item.newsIsi;
                    // The stored image value is a relative path, so it is prefixed with the site's
                    // base address to form a full image address.
                    newsLatest.newsImage = "https://www.telvatix.org/"+item.newsImage;
                    newsLatest.newsDate = item.newsWaktu;
                    newsLatest.uri = item.newsUri;
                    listNewsLatest.add(newsLatest);
                }
                intent.putExtra("POSITION",i);
                intent.putExtra("NEWS_ITEM",listNewsLatest);
                // Marks the tapped row so the adapter can render it differently, then redraws the
                // list before the detail screen opens.
                adapter.selectedItem = i;
                adapter.notifyDataSetChanged();
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * An empty list is replaced by the cached one, or by a new empty list if the read throws. For
     * example, if the server returns zero items, the previously cached news stays on screen. The
     * adapter's contents are cleared before adding, so each call replaces the list rather than
     * appending to it.
     */
    private void setAdapter(ArrayList<NewsItem> arrayList){

        if(arrayList.size()==0){
            FileCacher<ArrayList<NewsItem>> cacher = new FileCacher<>(getActivity(), "beritacache.dat");
            try {
                arrayList = cacher.readCache();
            } catch (IOException e) {
                arrayList = new ArrayList<>();
            }
        }
        adapter.clear();
        adapter.addNewsList(arrayList);
        adapter.notifyDataSetChanged();
        // Calling this every time also attaches the adapter on the first call, since onCreateView
        // never does.
        lsv_latest.setAdapter(adapter);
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
        // Only the about item is handled here; every other item goes to the default handling.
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
     * The dialog cannot be cancelled, so it blocks the screen until one of the callbacks dismisses
     * it.
     */
    private void loadFirstPage(){
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Runs asynchronously. The callbacks may arrive after the user has left the screen, which
        // is why they check getView before showing a Snackbar.
        ApiManager.getNews(new Callback<ArrayList<NewsItem>>() {
            @Override
            public void onResponse(Call<ArrayList<NewsItem>> call, Response<ArrayList<NewsItem>> response) {
                ArrayList<NewsItem> dataNews = response.body();
                // An error status brings no list; it is handled as a failure.
                if (dataNews == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                setAdapter(dataNews);
                // The application context does not depend on the fragment still being attached
                // when the response arrives.
                FileCacher<ArrayList<NewsItem>> cacher = new FileCacher<>(GkiApplication.getContext(), "beritacache.dat");
                try {
                    // The old cache is cleared before the new list is written. The flag is cleared
                    // only if the write does not throw, so a failed write leaves the next creation
                    // fetching again.
                    if(cacher.hasCache()){
                        cacher.clearCache();
                    }
                    cacher.writeCache(dataNews);
                    isReload=false;
                } catch (IOException e) {
                }



                if (pDialog!=null&&pDialog.isShowing())
                    pDialog.dismiss();
                // Snackbar.make needs the fragment's view, which is gone if the screen was left
                // meanwhile.
                if (getView() != null)
                    Snackbar.make(getView(), "Berita terbaru telah terupdate.", Snackbar.LENGTH_SHORT)
                    .setAction("Action", null).show();
            }

            @Override
            public void onFailure(Call<ArrayList<NewsItem>> call, Throwable t) {
                if (getView() != null)
                    Snackbar.make(getView(), "Gagal untuk mendapatkan berita terbaru.", Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();

                // The cache is read without a hasCache check. A read error leaves the list as it
                // was.
                FileCacher<ArrayList<NewsItem>> cacher = new FileCacher<>(GkiApplication.getContext(), "beritacache.dat");
                try {
                    ArrayList<NewsItem> arrayList = cacher.readCache();
                    setAdapter(arrayList);
                } catch (IOException e) {
                }

                if (pDialog!=null&&pDialog.isShowing())
                    pDialog.dismiss();
            }
        });

    }
}
