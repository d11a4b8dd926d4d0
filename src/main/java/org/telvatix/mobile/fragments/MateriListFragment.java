/*
 * Shows a paged list of materi in a bottom-sheet dialog, filtered by a folder chosen in a spinner
 * and by a search text. onCreateView fills the folder spinner from a file cache or from the API.
 * It then shows cached materi if a cache file can be read, and otherwise requests the first page.
 * It also wires a scroll listener that asks for later pages. loadFirstPage replaces the whole list
 * and rewrites the materi cache, while loadNextPage appends one page and keeps a trailing empty
 * Materi as the loading row while more pages remain. The fields dir, cari, pageNo, isLoading,
 * isLastPage and totalPage are shared by these calls, and two static flags choose between cache
 * and network across instances.
 */
package org.telvatix.mobile.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.telvatix.mobile.adapters.DirektoriAdapter;
import org.telvatix.mobile.adapters.MateriAdapter;
import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.items.Direktori;
import org.telvatix.mobile.items.Materi;
import org.telvatix.mobile.util.AlertDialogManager;
import org.telvatix.mobile.util.JsonUtils;
import org.telvatix.mobile.util.PaginationAdapterCallback;
import org.telvatix.mobile.util.PaginationScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MateriListFragment extends BottomSheetDialogFragment implements AdapterView.OnItemSelectedListener, PaginationAdapterCallback {

    /**
     * Shared by every instance. When false, onCreateView tries the materi cache first; it is set
     * true when no cache could be read, and false again once a first page is written to the cache.
     */
    private static boolean isReload;
    /**
     * Also static, and each new instance sets it true. So the first onCreateView of an instance
     * fetches folders from the API, and a later onCreateView of the same instance reads the folder
     * cache instead.
     */
    private static boolean isReloadDirektori;
    // kalo ada cache dan perlu reload dari request selanjutnya reload true
    private View view;
    private OnListFragmentInteractionListener mListener;
    ProgressDialog pDialog;
    private RecyclerView rView;
    MateriAdapter adapter;
    LinearLayout errorLayout;
    TextView txtError;
    ProgressBar progressBar;
    private Spinner spinner;
    private SearchView txtCariDirektori;
    private AppCompatButton btnCariMateri;
    /**
     * Backs the spinner; setArrayDirektori keeps the list it is given and adds an entry to it.
     */
    private List<Direktori> arrayDirektori;
    /**
     * Filter used by both page loads. Until the search button is pressed it is null, and the
     * loaders then replace it with the default folder and an empty string.
     */
    private Direktori dir;
    private String cari;

    /**
     * isLoading tells the scroll listener a request is in flight; isLastPage is set once pageNo
     * reaches totalPage or a first page comes back empty.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Parsed from the totalPage string of the first item of each non-empty page.
     */
    private int totalPage;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Page index sent to the API. The scroll listener increments it before loadNextPage, and
     * retryPageLoad resends the same value.
     */
    private int pageNo = 0;

    private LinearLayoutManager linearLayoutManager;
    private View bottomSheet;
    private BottomSheetBehavior mBottomSheetBehavior;

    public MateriListFragment() {
        isReload = false;
        isReloadDirektori = true;
    }

    @SuppressWarnings("unused")
    public static MateriListFragment newInstance() {
        MateriListFragment fragment = new MateriListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_materi_list,container, false);
        rView = view.findViewById(R.id.materi_list);
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // throws.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getDelegate().getSupportActionBar();
        actionBar.setTitle("Materi");

        progressBar = view.findViewById(R.id.main_progress);
        errorLayout = view.findViewById(R.id.error_layout);
        Button btnRetry = view.findViewById(R.id.error_btn_retry);
        txtError = view.findViewById(R.id.error_txt_cause);
        spinner = view.findViewById(R.id.spin_direktori);
        spinner.setOnItemSelectedListener(this);
        txtCariDirektori = view.findViewById(R.id.txtCariDirektori);

        btnCariMateri = view.findViewById(R.id.btnCariMateri);

        // fetch direktori

        if (!isReloadDirektori) {
            // On a readable cache, the default folder is put first and setArrayDirektori adds its
            // own entry at the end. A read error leaves the spinner empty without an API fetch,
            // since the flag is already false.
            FileCacher<List<Direktori>> cacher = new FileCacher<>(GkiApplication.getContext(), "direktoricache.dat");
            if(cacher.hasCache()) {
                try {
                    List<Direktori> direktoris = cacher.readCache();
                    Direktori defaultDirektori = MateriListFragment.createDefaultDirektori();
                    direktoris.add(0, defaultDirektori);
                    setArrayDirektori(direktoris);
                    isReloadDirektori = false;
                } catch (IOException ignored) {
                }
            }
        }

        if(isReloadDirektori) {
            // Asynchronous; the response arrives after onCreateView returns, so adapter has been
            // created by the time onFailure uses it.
            GkiApplication.apiManager.apiInterface.getDirektori(60).enqueue(new Callback<ArrayList<Direktori>>() {
                @Override
                public void onResponse(Call<ArrayList<Direktori>> call, Response<ArrayList<Direktori>> response) {
                    List<Direktori> direktoris = response.body();
                    // An empty or missing body leaves both the cache and the spinner unchanged.
                    if (direktoris != null && direktoris.size() > 0) {
                        FileCacher<List<Direktori>> cacher = new FileCacher<>(GkiApplication.getContext(), "direktoricache.dat");
                        // An existing file is cleared before the write. Write errors are ignored,
                        // and the spinner is still filled.
                        if (cacher.hasCache()) {
                            try {
                                cacher.clearCache();
                                cacher.writeCache(direktoris);
                            } catch (IOException ignored) {
                            }
                        } else {
                            try {
                                cacher.writeCache(direktoris);
                            } catch (IOException ignored) {
                            }
                        }
                        // Added after the write, so the cache holds only the server folders and
                        // the default is added again on each read.
                        direktoris.add(0, MateriListFragment.createDefaultDirektori());
                        setArrayDirektori(direktoris);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Direktori>> call, Throwable t) {
                    if (errorLayout.getVisibility() == View.GONE) {

                        errorLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        txtError.setText(fetchErrorMessage(t));
                    }

                    adapter.showRetry(true, fetchErrorMessage(t));
                }
            });
            // Cleared right after enqueueing, before any response, so the next onCreateView of
            // this instance reads the cache even if this request fails.
            isReloadDirektori = false;
        }

        bottomSheet = view.findViewById(R.id.bottom_sheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setPeekHeight(160);

        ArrayList<Materi> materis = new ArrayList<>();
        // Starts empty; either the cached list or loadFirstPage fills it.
        adapter = new MateriAdapter(materis, mListener, getContext(), this);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFirstPage();
            }
        });

        btnCariMateri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = spinner.getSelectedItemPosition();
                // The filter is read only when the button is pressed; onItemSelected does nothing.
                // No position before the folders load; loadFirstPage then uses the default.
                dir = pos < 0 ? null : (Direktori)spinner.getAdapter().getItem(pos);
                cari = txtCariDirektori.getQuery().toString();
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                loadFirstPage();
            }
        });

        // fetch materi

        boolean isMateriCachedFound = false;
        if (!isReload) {
            FileCacher<ArrayList<Materi>> cacher = new FileCacher<>(GkiApplication.getContext(), "matericache.dat");
            if(cacher.hasCache()) {
                try {
                    // The cached list replaces the adapter values directly. Its trailing empty
                    // Materi is the same kind of row that loadNextPage removes when the next page
                    // arrives.
                    ArrayList<Materi> cachedMateris = cacher.readCache();
                    progressBar.setVisibility(View.GONE);
                    adapter.mValues = cachedMateris;
                    // empty item appended after the cached list
                    adapter.mValues.add(new Materi());
                    adapter.notifyItemInserted(adapter.mValues.size() - 1);
                    isMateriCachedFound = true;
                    isReload = false;
                } catch (Exception ignored) {
                }
            }
        }

        // Any cache miss or read error, including one from the catch above, forces a network load
        // of page 0.
        if(!isMateriCachedFound) {
            isReload = true;
        }

        if(isReload) {
            loadFirstPage();
        }

        Context context = view.getContext();
        rView.setLayoutManager(linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rView.setAdapter(adapter);

        // The overrides report this fragment's flags. loadMoreItems sets isLoading before
        // requesting, so the listener sees a request in flight.
        rView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            public void loadMoreItems() {
                isLoading = true;
                pageNo = pageNo + 1;
                loadNextPage();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here means mListener is set for as long as the fragment is attached.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Called from the adapter's retry row. pageNo was already advanced, so the failed page is
     * requested again.
     */
    @Override
    public void retryPageLoad() {
        loadNextPage();
    }

    /**
     * Loads the first page of materi for the selected direktori and search text,
     * replacing the current list and refreshing the cache.
     */
    private void loadFirstPage() {
        hideErrorView();

        // Pressing search sets these; on a first load from onCreateView or retry they may still be
        // null.
        cari = cari==null?"":cari;
        dir = dir==null? createDefaultDirektori():dir;
        // Resets paging; the scroll listener later moves it to 1, 2 and so on.
        pageNo = 0;
        // A non-cancelable dialog blocks input until onResponse or onFailure dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        GkiApplication.apiManager.getMateris(pageNo, dir.id, cari, new Callback<ArrayList<Materi>>() {
            @Override
            public void onResponse(Call<ArrayList<Materi>> call, Response<ArrayList<Materi>> response) {
                hideErrorView();

                ArrayList<Materi> results = response.body();
                // An error status brings no list; it is handled as a failure.
                if (results == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                progressBar.setVisibility(View.GONE);

                // remove all current items
                adapter.isLoadingAdded = false;
                // Empties the list row by row from the front, notifying each removal, before the
                // new page is added.
                while (adapter.getItemCount() > 0) {
                    Materi item = adapter.getItem(0);
                    int index = adapter.mValues.indexOf(item);
                    if (index >= 0) {
                        adapter.mValues.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }
                adapter.addMateriList(results);
                adapter.notifyDataSetChanged();

                // Example: a first item with totalPage "3" gives totalPage 3. pageNo is 0 here, so
                // isLastPage is false, and scrolling requests pages 1, 2 and 3 before stopping.
                if (results.size() > 0) {
                    totalPage = Integer.valueOf(results.get(0).totalPage);
                }
                // Paging starts anew with each first page; a single page is also the last.
                isLoading = false;
                isLastPage = results.size() == 0 || pageNo == totalPage;

                // Only first pages are written, so a later cached start shows just one page.
                FileCacher<ArrayList<Materi>> cacher = new FileCacher<>(GkiApplication.getContext(), "matericache.dat");
                boolean hasCache = cacher.hasCache();
                try {
                    if(hasCache) {
                        cacher.clearCache();
                        cacher.writeCache(results);
                        isReload = false;
                    } else {
                        cacher.writeCache(results);
                        isReload = false;
                    }
                } catch (IOException ignored) {
                }
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Materi>> call, Throwable t) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // The error text is set only when the layout was hidden, so a second failure keeps
                // the first message.
                if (errorLayout.getVisibility() == View.GONE) {
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    txtError.setText(fetchErrorMessage(t));
                }
            }
        });
    }

    /**
     * Fetches page pageNo with the current filter and appends it; it neither resets the list nor
     * writes the cache.
     */
    private void loadNextPage() {

        cari = cari==null?"":cari;
        dir = dir==null? createDefaultDirektori():dir;
        GkiApplication.apiManager.getMateris(pageNo, dir.id, cari, new Callback<ArrayList<Materi>>() {
            @Override
            public void onResponse(Call<ArrayList<Materi>> call, Response<ArrayList<Materi>> response) {
                // remove the last item if present
                adapter.isLoadingAdded = false;
                // Drops the trailing row if it is the loading or placeholder row, an empty Materi,
                // before the new page is appended.
                int lastPosition = adapter.mValues.size() - 1;
                // Example: with 10 rows plus a trailing empty Materi, lastPosition 10 is removed,
                // leaving 10 rows before the page is appended.
                if (adapter.getItem(lastPosition).judul == null) {
                    adapter.mValues.remove(lastPosition);
                    adapter.notifyItemRemoved(lastPosition);
                }
                isLoading = false;

                ArrayList<Materi> materis = response.body();
                if (materis != null && materis.size() > 0) {
                    // Each non-empty page refreshes totalPage, then is appended.
                    totalPage = Integer.valueOf(materis.get(0).totalPage);
                    adapter.addMateriList(materis);
                    adapter.notifyDataSetChanged();
                }

                // While pageNo differs from totalPage, a new empty Materi marks that more pages
                // remain. For example, totalPage 3 and pageNo 3 sets isLastPage instead.
                if (pageNo != totalPage) {
                    // the loading row, an empty Materi after the page
                    adapter.mValues.add(new Materi());
                    adapter.isLoadingAdded = true;
                    adapter.notifyItemInserted(adapter.mValues.size() - 1);
                } else isLastPage = true;
            }

            @Override
            public void onFailure(Call<ArrayList<Materi>> call, Throwable t) {

                if (errorLayout.getVisibility() == View.GONE) {
                    errorLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    txtError.setText(fetchErrorMessage(t));
                }

                // The adapter's retry row leads back to retryPageLoad with the same pageNo.
                adapter.showRetry(true, fetchErrorMessage(t));
            }
        });
    }

    /**
     * Appends an entry named "Semua" with id 0 to the given list itself. Callers here have already
     * put the default folder first, so both ends hold an id-0 entry.
     */
    public void setArrayDirektori(List<Direktori> arrayDirektori) {
        Direktori semua = new Direktori();
        semua.id = 0;
        semua.nama = "Semua";
        this.arrayDirektori = arrayDirektori;
        this.arrayDirektori.add(semua);
        DirektoriAdapter direktoriAdapter = new DirektoriAdapter(getContext(), this.arrayDirektori);

        direktoriAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(direktoriAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Empty; onAttach requires the host to implement it, and it is passed on to MateriAdapter.
     */
    public interface OnListFragmentInteractionListener {
    }

    /**
     * @param throwable to identify the type of error
     * @return appropriate error message
     */
    String fetchErrorMessage(Throwable throwable) {
        // Falls back to the unknown-error text. A missing network is checked first, so a timeout
        // while offline reports no internet.
        String errorMsg = getResources().getString(R.string.error_msg_unknown);

        if (!JsonUtils.isNetworkAvailable(getActivity())) {
            errorMsg = getResources().getString(R.string.error_msg_no_internet);
        }
        else if (throwable instanceof SocketTimeoutException) {
            errorMsg = getResources().getString(R.string.error_msg_timeout);
        }

        return errorMsg;
    }

    /**
     * Swaps the error layout for the progress bar only when the error is showing.
     */
    private void hideErrorView() {
        if (errorLayout.getVisibility() == View.VISIBLE) {
            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Folder with id 0, used when no folder has been picked; its id is what the page loads send.
     */
    static Direktori createDefaultDirektori() {
        Direktori defaultDirektori = new Direktori();
        defaultDirektori.id = 0;
        defaultDirektori.nama = "Semua Folder";
        defaultDirektori.created = "0000-00-00 00:00:00";
        return defaultDirektori;
    }
}
