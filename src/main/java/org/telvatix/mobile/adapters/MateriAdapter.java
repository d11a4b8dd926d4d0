/*
 * Shows a paged list of Materi documents in a RecyclerView. The first entry is drawn as a large
 * hero card and the rest as regular cards. While more pages load, the last entry is swapped for a
 * progress or retry row. getItemViewType picks the row kind from the position and isLoadingAdded,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Tapping a card's
 * download link builds a DownloadManager request, saves to the public or the app's own Downloads
 * folder depending on storage permission, and registers a DownloadReceiver for that download. The
 * owning fragment drives paging through isLoadingAdded, addMateriList and showRetry, and is called
 * back to retry a failed page.
 */
package org.telvatix.mobile.adapters;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.telvatix.mobile.fragments.MateriListFragment;
import org.telvatix.mobile.gkiswjatengmobile.DownloadReceiver;
import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.items.Materi;
import org.telvatix.mobile.util.Constant;
import org.telvatix.mobile.util.Libs;
import org.telvatix.mobile.util.PaginationAdapterCallback;

/**
 * Row kinds are the three ITEM_ constants. Every row, including the loading row, is backed by one
 * element of mValues, since getItemCount returns its size.
 */
public final class MateriAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_DEFAULT = 0;
    private static final int ITEM_LOADING = 1;
    private static final int ITEM_HERO = 2;

    /**
     * Backing list taken by reference from the caller; the adapter reads it and appends to it
     * without making its own copy.
     */
    public List<Materi> mValues;
    private final MateriListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Assigned from the fragment in the constructor, so the fragment must implement
     * PaginationAdapterCallback. It is used only to ask for a page reload after a retry tap.
     */
    PaginationAdapterCallback mCallback;
    /**
     * Set from outside while a page is loading; when true, the last list element is drawn as the
     * loading row instead of a regular card.
     */
    public boolean isLoadingAdded = false;
    /**
     * When true, the loading row shows the error text and retry controls instead of the spinner.
     * It is changed only through showRetry.
     */
    private boolean retryPageLoad = false;
    /**
     * Last non-null message passed to showRetry; later calls with null keep it.
     */
    private String errorMsg;
    private MateriListFragment fragment;

    /**
     * Service and id of the most recently enqueued download; each download tap overwrites both.
     */
    DownloadManager downloadManager;
    long downloadRef;
    private Context context;

    public MateriAdapter(List<Materi> items, MateriListFragment.OnListFragmentInteractionListener listener, Context context, MateriListFragment fragment) {
        this.mValues = items;
        this.mListener = listener;
        this.mCallback = fragment;
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Appends a page to the shared list without notifying the RecyclerView, so the caller must
     * issue a notify call before the new rows are drawn.
     */
    public void addMateriList(List<Materi> mMateriList) {
        mValues.addAll(mMateriList);
    }

    /**
     * Inflates one of three layouts for the view type chosen by getItemViewType. Each holder looks
     * up its child views once, so binding does not search the view tree again.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case ITEM_DEFAULT:
                view = inflater.inflate(R.layout.fragment_materi_item, parent, false);
                viewHolder = new MateriHolder(view);
                break;
            case ITEM_LOADING:
                view = inflater.inflate(R.layout.fragment_materi_progress, parent, false);
                viewHolder = new LoadingHolder(view);
                break;
            case ITEM_HERO:
                view = inflater.inflate(R.layout.fragment_materi_hero, parent, false);
                viewHolder = new HeroHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Reads the entry at the position, then fills the holder according to the row kind. The title,
     * directory, permission and description fields are read for every row, including the loading
     * row, which then ignores them.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final Materi result = mValues.get(position);
        final String dirName, judul;
        judul = result.judul;
        dirName = result.dirName;
        String jenis = result.permission;
        String keterangan = result.keterangan;
        switch (getItemViewType(position)) {
            case ITEM_DEFAULT:
                final MateriHolder materiHolder = (MateriHolder) viewHolder;
                // The subtitle joins the permission kind and a shortened description with " / ",
                // for example "umum / " followed by the shortened keterangan.
                String description = jenis + " / " + Libs.shortedString(keterangan);
                materiHolder.mContentView.setText(judul);
                materiHolder.mMateriDir.setText(dirName);
                materiHolder.mMateriDesc.setText(description);
                // Downloads are open for entries whose permission is "umum", or for any signed-in
                // session user; otherwise the link is disabled and drawn in a faint, mostly
                // transparent grey. Both branches set the state because recycled holders keep
                // whatever the previous row left.
                if ((jenis != null && jenis.equals("umum"))||Constant.sessionUser != null) {
                    materiHolder.mMateriUnduh.setEnabled(true);
                    materiHolder.mMateriUnduh.setTextColor(Color.parseColor("#e36621"));
                }else{
                    materiHolder.mMateriUnduh.setEnabled(false);
                    materiHolder.mMateriUnduh.setTextColor(Color.parseColor("#33AAADC4"));
                }

                // The listener is attached even to disabled links, but Android does not deliver
                // touch clicks to a disabled view, so the download starts only when access is
                // allowed.
                materiHolder.mMateriUnduh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(GkiApplication.getContext(), "Download Dokumen dimulai. Silahkan cek Notifikasi di atas!", Toast.LENGTH_LONG).show();
                        // The download URL is produced by the entry itself, and the notification
                        // shows the entry's title as its description.
                        Uri uri = Uri.parse(result.generateDownloadURL());

                        DownloadManager.Request request = new DownloadManager.Request(uri);

// Setting title and Description

                        request.setTitle("Download Materi ");

                        request.setDescription(result.judul);

                        request.setMimeType(result.mime_type);
                        request.allowScanningByMediaScanner();

                        // Metered, roaming, Wi-Fi and mobile networks are all allowed, and the
                        // system notification stays visible after the download completes.
                        request.setAllowedOverMetered(true);

                        request.setAllowedOverRoaming(true);

                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        request.setAllowedNetworkTypes(
                                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                        // Without storage permission, fall back to the app's own external files dir
                        boolean hasStoragePermission = true;
                        // On Android 6.0 and later, a missing write-storage grant opens the system
                        // permission dialog with request code 1. The dialog does not block, so
                        // this download continues without the grant and is saved in the app's own
                        // external files directory. Later taps can reach the public Downloads
                        // folder once the grant is given.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                GkiApplication.getContext().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(fragment.getActivity(),
                                    new String[] { WRITE_EXTERNAL_STORAGE }, 1);
                            hasStoragePermission = false;
                        }

                        // With the grant, the public Downloads folder is created if it is absent,
                        // and the file keeps the entry's filename.
                        if(hasStoragePermission) {
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    .mkdirs();

                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, result.filename);
                        }else{
                            request.setDestinationInExternalFilesDir(GkiApplication.getContext(), Environment.DIRECTORY_DOWNLOADS, result.filename);
                        }

// get download service and
// enqueue file

                        downloadManager = (DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        // enqueue returns the id of the new download, and a receiver for the
                        // completion broadcast is registered only when that id is positive. Each
                        // tap registers a new receiver on the application context and hands it
                        // this id and the manager.
                        downloadRef = downloadManager
                                .enqueue(request);
                        if(downloadRef>0) {
                            DownloadReceiver downloadReceiver = new DownloadReceiver(downloadRef, downloadManager);
                            IntentFilter completeDownloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                            GkiApplication.getContext().registerReceiver(downloadReceiver, completeDownloadFilter);
                        }
                    }
                });

                break;
            // Hero rows show the title and the shortened description without the permission
            // prefix. They apply the same access rule and download steps as regular rows.
            case ITEM_HERO:
                final HeroHolder heroHolder = (HeroHolder) viewHolder;

                heroHolder.mContentView.setText(judul);
                heroHolder.mMateriDir.setText(dirName);
                heroHolder.mMateriDesc.setText(Libs.shortedString(keterangan));

                if ((jenis != null && jenis.equals("umum"))||Constant.sessionUser != null) {
                    heroHolder.mMateriUnduh.setEnabled(true);
                    heroHolder.mMateriUnduh.setTextColor(Color.parseColor("#e36621"));
                }else{
                    heroHolder.mMateriUnduh.setEnabled(false);
                    heroHolder.mMateriUnduh.setTextColor(Color.parseColor("#33AAADC4"));
                }

                // The request setup repeats the regular row's, so a change to one download path
                // must be mirrored in the other.
                heroHolder.mMateriUnduh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(GkiApplication.getContext(), "Download Dokumen dimulai. Silahkan cek Notifikasi di atas!", Toast.LENGTH_LONG).show();
                        Uri uri = Uri.parse(result.generateDownloadURL());

                        DownloadManager.Request request = new DownloadManager.Request(uri);

// Setting title and Description

                        request.setTitle("Download Materi ");

                        request.setDescription(result.judul);

                        request.setMimeType(result.mime_type);
                        request.allowScanningByMediaScanner();

                        request.setAllowedOverMetered(true);

                        request.setAllowedOverRoaming(true);

                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        request.setAllowedNetworkTypes(
                                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

                        // Without storage permission, fall back to the app's own external files dir
                        boolean hasStoragePermission = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                GkiApplication.getContext().checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(fragment.getActivity(),
                                    new String[] { WRITE_EXTERNAL_STORAGE }, 1);
                            hasStoragePermission = false;
                        }

                        if(hasStoragePermission) {
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                    .mkdirs();

                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, result.filename);
                        }else{
                            request.setDestinationInExternalFilesDir(GkiApplication.getContext(), Environment.DIRECTORY_DOWNLOADS, result.filename);
                        }

// get download service and
// enqueue file

                        downloadManager = (DownloadManager) fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        downloadRef = downloadManager
                                .enqueue(request);
                        if(downloadRef>0) {
                            DownloadReceiver downloadReceiver = new DownloadReceiver(downloadRef, downloadManager);
                            IntentFilter completeDownloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                            GkiApplication.getContext().registerReceiver(downloadReceiver, completeDownloadFilter);
                        }
                    }
                });

                break;
            // The loading row switches between spinner and error layout from retryPageLoad, so
            // showRetry only needs to rebind the last item.
            case ITEM_LOADING:
                LoadingHolder loadingHolder = (LoadingHolder) viewHolder;
                if (retryPageLoad) {
                    loadingHolder.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingHolder.mProgressBar.setVisibility(View.GONE);

                    // Falls back to the generic error string when no message has been given yet.
                    loadingHolder.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    context.getString(R.string.error_msg_unknown));

                } else {
                    loadingHolder.mErrorLayout.setVisibility(View.GONE);
                    loadingHolder.mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Includes the loading row, which is the last list element while isLoadingAdded is true.
     */
    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * MateriHolder and HeroHolder look up the same view ids, so both layouts must define
     * materi_judul, materi_dir, materi_desc and unduh.
     */
    protected final class MateriHolder extends RecyclerView.ViewHolder {
        private TextView mContentView;
        private TextView mMateriDir;
        private TextView mMateriDesc;
        private TextView mMateriUnduh;


        public MateriHolder(View view) {
            super(view);
            mContentView = view.findViewById(R.id.materi_judul);
            mMateriDir = view.findViewById(R.id.materi_dir);
            mMateriDesc = view.findViewById(R.id.materi_desc);
            mMateriUnduh = view.findViewById(R.id.unduh);


        }
    }

    protected final class HeroHolder extends RecyclerView.ViewHolder {
        private TextView mContentView;
        private TextView mMateriDir;
        private TextView mMateriDesc;
        private TextView mMateriUnduh;


        HeroHolder(View view) {
            super(view);
            mContentView = view.findViewById(R.id.materi_judul);
            mMateriDir = view.findViewById(R.id.materi_dir);
            mMateriDesc = view.findViewById(R.id.materi_desc);
            mMateriUnduh = view.findViewById(R.id.unduh);

        }
    }

    /**
     * Both the retry button and the whole error area act as the retry control of the loading row.
     */
    protected final class LoadingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        LoadingHolder(View view) {
            super(view);
            mProgressBar = view.findViewById(R.id.loadmore_progress);
            mRetryBtn = view.findViewById(R.id.loadmore_retry);
            mErrorTxt = view.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = view.findViewById(R.id.loadmore_errorlayout);

            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        /**
         * Hides the error state first so the spinner returns, then asks the fragment to reload the
         * failed page. Clicks from any other view id are ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    showRetry(false, null);
                    mCallback.retryPageLoad();

                    break;
            }
        }
    }

    /**
     * Position 0 always maps to the hero card, even when it is also the last element. The loading
     * row is chosen only for the last position, and only while isLoadingAdded is true. With five
     * entries and isLoadingAdded true: position 0 is the hero, 1 to 3 are default and 4 is
     * loading. With one entry, that entry is a hero card and no loading row appears.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return ITEM_HERO;
        }else{
            return (position == mValues.size() - 1 && isLoadingAdded) ? ITEM_LOADING : ITEM_DEFAULT;
        }
    }

    public Materi getItem(int position) {
        return mValues.get(position);
    }

    /**
     * Switches the last row between the retry state and the spinner and rebinds it. A null message
     * keeps the stored one, so showRetry(false, null) hides the error without clearing its text.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(mValues.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }
}
