/*
 * Shows a swipeable pager of InfojemaatParcel items received as the intent extras INFO_ITEM and
 * POSITION, opening at that position. Each page the adapter builds shows the item's image, title,
 * date and HTML body. It also offers buttons to open the item's web page, share it through the
 * Facebook share dialog, compose a tweet, or send it to any app that accepts plain text. The inner
 * adapter reads the activity's listInfoItem, shareDialog, alert and context fields, so onCreate
 * must fill them before the adapter is attached. The toolbar menu moves the pager one page at a
 * time.
 */
package org.telvatix.mobile.gkiswjatengmobile.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.telvatix.mobile.gkiswjatengmobile.R;
import org.telvatix.mobile.parcels.InfojemaatParcel;
import org.telvatix.mobile.util.AlertDialogManager;

public class InfojemaatDetail_Activity extends AppCompatActivity {
    private Toolbar toolbar;
    Activity appActivity;
    Context appContext;
    private ViewPager viewpager;
    int TOTAL_IMAGE;
    Menu menu;
    ArrayList<InfojemaatParcel> listInfoItem;
    private int position;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // appContext is the application context, used for tweets and alert dialogs; appActivity is
        // this activity, used where the share intent needs an activity.
        appContext = getApplicationContext();
        appActivity = this;
        setContentView(R.layout.infodetail);

        toolbar = findViewById(R.id.toolbarinfo);
        toolbar.setTitle("Berita Jemaat");
        setSupportActionBar(toolbar);
        AppCompatDelegate delegate = getDelegate();
        // Both calls depend on setSupportActionBar above having installed the toolbar; otherwise
        // getSupportActionBar returns null.
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        delegate.getSupportActionBar().setDisplayShowHomeEnabled(true);

        //collect any data intent from previous activity
        Intent data = getIntent();
        listInfoItem = new ArrayList<InfojemaatParcel>();
        position = data.getIntExtra("POSITION", 0);
        // The adapter's getCount reads this list, so it must be set before setAdapter below.
        listInfoItem = data.getParcelableArrayListExtra("INFO_ITEM");

        //define and bind adapter to any viewpager
        viewpager = findViewById(R.id.info_slider);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getApplicationContext());
        viewpager.setAdapter(adapter);
        // This call comes after the adapter is set, so the index is checked against the page
        // count. ViewPager clamps it, so POSITION 7 with 5 items opens the last page (index 4).
        viewpager.setCurrentItem(position);

        callbackManager = new CallbackManagerImpl();
        // One dialog, bound to this activity, serves the Facebook button on every page.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

    }

    //Menu toolbar, back & next for iterating any item inside current viewpager

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_back:
                // Reads the page actually shown, because swiping changes the page without updating
                // position. Stepping back from index 0 gives -1, which is clamped to 0.
                position = viewpager.getCurrentItem();
                position--;
                if (position < 0){
                    position = 0;
                }
                viewpager.setCurrentItem(position);
                return true;
            case R.id.menu_next:
                // Moves one page forward. From the last page, ViewPager clamps the index past the
                // end, so with 4 pages index 3 stays 3.
                position = viewpager.getCurrentItem();
                position++;
                if(position == TOTAL_IMAGE){
                    position = TOTAL_IMAGE;
                }
                viewpager.setCurrentItem(position);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Method ini jalan di adapter/anonymous listener*/
    protected static Uri getUriInfo(String iduri) {
        // Static so the adapter's anonymous listeners can build links; an id of "42" gives the
        // detail URL ending in /detilview/42.
        String gkiSummary = "https://www.telvatix.org/infojemaats/detilview/";
        return Uri.parse(gkiSummary + iduri);
    }
    /************* ImagePagerAdapter instance ***************************/
    final class ImagePagerAdapter extends PagerAdapter {
        /**
         * These fields are overwritten each time a page is built, so they hold only the latest
         * page's views. The listeners below capture their own item instead.
         */
        private ShareLinkContent content;
        private ShareButton shareButtonFacebook;
        private ImageButton btn_twitter, btn_share;
        private Context contextApp;
        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {

            super();
            this.contextApp = context;
            // Uses the activity's inflater; contextApp, the application context, is used only for
            // Picasso.
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return listInfoItem.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so a page matches its key
            // only when both are the same view.
            return view.equals(object);
        }



        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
            // Removes a page view that ViewPager no longer keeps near the current page.
            viewPager.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // Inflated without attaching, so the layout params come from the pager; the view is
            // added explicitly just before returning.
            final View viewLayout = inflater.inflate(R.layout.infopager_item,
                    viewGroup, false);
            final ImageView imageView = viewLayout.findViewById(R.id.image_info);
            final TextView infoHead = viewLayout.findViewById(R.id.text_infotitle);
            final TextView infoDate = viewLayout.findViewById(R.id.text_infodate);

            final WebView webView = viewLayout.findViewById(R.id.webView_infodes);

            ImageView imageViewOpenBrowser = viewLayout.findViewById(R.id.imageViewInfoOpen);
            // Final so that each page's listeners act on this page's item, not on whichever page
            // was built last.
            final InfojemaatParcel item = listInfoItem.get(position);

            // Picasso loads the image asynchronously and shows the gallery icon until it arrives;
            // no completion callback is given.
            Picasso.with(contextApp).load(item.infoImage)
                    .placeholder(android.R.drawable.ic_menu_gallery).into(imageView, null);

            infoHead.setText(item.infoJudul);
            infoDate.setText(item.infoWaktu);

            imageViewOpenBrowser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri webpage = getUriInfo(item.infoUri);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    // When no app can open the link, the exception is swallowed and the tap does
                    // nothing.
                    try {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex) {
                    }
                }
            });

            shareButtonFacebook = viewLayout.findViewById(R.id.shareButtonFacebook);
            shareButtonFacebook.setEnabled(true);
            shareButtonFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content = new ShareLinkContent.Builder()
                            .setContentUrl(getUriInfo(item.infoUri))
                            .build();

                    // Shows the dialog only when the Facebook SDK can display link content on this
                    // device.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                    }
                }
            });
            btn_twitter = viewLayout.findViewById(R.id.btn_twitter);
            btn_share = viewLayout.findViewById(R.id.btn_share);
            btn_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The Uri text is parsed again as a java.net.URL because TweetComposer
                        // takes a URL; a malformed link shows an alert instead.
                        URL urlWeb = new URL(getUriInfo(item.infoUri).toString());
                        TweetComposer.Builder builder;
                        builder = new TweetComposer.Builder(appContext)
                                .text(item.infoJudul)
                                .url(urlWeb);
                        builder.show();
                    } catch (MalformedURLException umal){
                        alert.showAlertDialog(appContext, "Ada kesalahan...",
                                "Ada kesalahan penterjemahan URL!", false);
                    }
                }
            });
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        URL urlWeb = new URL(getUriInfo(item.infoUri).toString());
                        // Builds a plain-text share with the title on one line and the link on the
                        // next.
                        Intent shareIntent = ShareCompat.IntentBuilder.from(appActivity)
                                .setType("text/plain")
                                .setText(item.infoJudul+"\n"+urlWeb)
                                .getIntent();
                        // Only start if some app can handle the share intent
                        if (shareIntent.resolveActivity(appActivity.getPackageManager()) != null) {
                            // Because of the resolveActivity check, the tap does nothing rather
                            // than throwing when no app can receive the share.
                            startActivity(shareIntent);
                        }
                    } catch (MalformedURLException umal){
                        alert.showAlertDialog(appContext, "Ada kesalahan...",
                                "Ada kesalahan penterjemahan URL!", false);
                    }
                }
            });
            /** preparing the webview*/
            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            String encoding = "utf-8";
            WebSettings settings = webView.getSettings();
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            StringBuilder sb = new StringBuilder();
            // Wraps the item's body in a minimal page whose inline CSS styles the text and a
            // footer id, and draws links as red buttons.
            sb.append("<html>" +
                    "<head>" +
                    "<style type=\"text/css\">" +
                    "body{" +
                    "color: #000;"+
                    "line-height: 150%;"+
                    "font-size:1.1em;}"+
                    "#footer{" +
                    "bottom:0;"+
                    " font-size: 0.75em;"+
                    " background-color:#e36621; "+
                    "color: #fff; "+
                    "text-align: center;"+
                    " padding: 4px 0;}"+
                    "a:link, a:visited {"+
                    " background-color: #f44336;"+
                    " color: white;"+
                    " padding: 6px 25px;"+
                    " text-align: center;"+
                    " text-decoration: none;"+
                    " display: inline-block;" +
                    "}"+
                    "a:hover, a:active {"+
                    "background-color: red;"+
                    "}"+
                    "</style>" +
                    "</head>" +
                    "<body>");
            // The item's HTML body is inserted as it is, followed by a button that links to the
            // item's web page.
            sb.append(item.infoIsi);
            sb.append("<p>&nbsp</p>"+
                    "<a href=\""+getUriInfo(item.infoUri)+"\">[Kunjungi Web]</a>" +
                    "<p>&nbsp</p>" +
                    "</body></html>");
            // Caching is turned off, so each load fetches its resources again, and DOM storage
            // lets scripts in the body use web storage.
            settings.setLoadWithOverviewMode(true);   //fit throughout the screen
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);

            // Loads the built HTML as UTF-8. Relative URLs in the body resolve against the given
            // base URL, and the history URL is empty.
            webView.loadDataWithBaseURL("fake://not/needed",sb.toString(), "text/html;charset=UTF-8", encoding,"");
            // The view must be in the container before it is returned, because ViewPager displays
            // only the children it holds; index 0 places it first among them.
            viewGroup.addView(viewLayout, 0);

            return viewLayout;
        }
    }
}
