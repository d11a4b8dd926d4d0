/*
 * Shows news articles as swipeable pages, each with an image, title, date, HTML body, an open-link
 * icon and three share buttons. onCreate reads the article list and starting index from the
 * launching Intent, sets up the toolbar, attaches ImagePagerAdapter to the ViewPager and creates
 * one Facebook ShareDialog that every page uses. The adapter builds each page on demand from
 * listNewsItem. Every link a page opens or shares comes from getUriNews applied to the article's
 * uri. The toolbar's back and next items move the pager one page from the page currently shown.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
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
import org.telvatix.mobile.parcels.NewsLatest;
import org.telvatix.mobile.util.AlertDialogManager;

public class NewsDetail_Activity extends AppCompatActivity {
    /**
     * Holds one article per page; the back and next menu items read and set its current item.
     */
    private ViewPager viewpager;
    private ArrayList<NewsLatest> listNewsItem;
    /**
     * position first holds the starting page from the Intent, then the page the back or next item
     * last moved to.
     */
    private int position, TOTAL_IMAGE;
    private Toolbar toolbar;
    /**
     * appActivity is this activity, which the share intent builder needs; appContext is the
     * application context, used for the tweet composer and the alert dialogs.
     */
    Activity appActivity;
    Context appContext;
    private Menu menu;
    /**
     * One share dialog and callback manager serve the whole activity, so every page's Facebook
     * button opens this same dialog.
     */
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private AlertDialogManager alert = new AlertDialogManager();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        appActivity = this;

        setContentView(R.layout.newsdetail);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Berita");
        setSupportActionBar(toolbar);

        // Shows the up arrow, which reaches the android.R.id.home case in onOptionsItemSelected;
        // it needs setSupportActionBar above to have run, or getSupportActionBar returns null.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setDisplayShowHomeEnabled(true);


        Intent i = getIntent();
        listNewsItem = new ArrayList<>();
        // Falls back to 0, the first article, when the extra is absent.
        position = i.getIntExtra("POSITION", 0);
        // Replaces the empty list made above; the adapter reads this list for the page count and
        // for every page, so the launching Intent must carry NEWS_ITEM.
        listNewsItem = i.getParcelableArrayListExtra("NEWS_ITEM");

        viewpager	= findViewById(R.id.news_slider);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getApplicationContext());
        viewpager.setAdapter(adapter);
        // Opens the chosen article once the adapter is attached, e.g. POSITION 3 shows the fourth
        // item.
        viewpager.setCurrentItem(position);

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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.news_menu, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts like the system back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_back:
                // Steps back from the page actually shown, so swipes since the last tap count; on
                // page 0 this gives -1, which the check below raises to 0.
                position = viewpager.getCurrentItem() - 1;

                if (position < 0) {
                    position = 0;
                }

                viewpager.setCurrentItem(position);
                return true;
            case R.id.menu_next:
                // Steps forward from the page actually shown, e.g. from page 2 to page 3.
                position = viewpager.getCurrentItem() + 1;

                if (position == TOTAL_IMAGE) {
                    position = TOTAL_IMAGE;
                }

                viewpager.setCurrentItem(position);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The page View that instantiateItem returns is also the key object, so isViewFromObject and
     * destroyItem work directly on it. The share-button and content fields are overwritten by
     * whichever page was built or tapped last.
     */
    final class ImagePagerAdapter extends PagerAdapter {
        private Context contextApp;
        private LayoutInflater inflater;
        private ShareButton shareButtonFacebook;
        private ShareLinkContent content;
        private ImageButton btn_twitter, btn_share;
        /**
         * contextApp is used only for Picasso; the inflater comes from the enclosing activity.
         */
        public ImagePagerAdapter(Context context) {
            contextApp  = context;
            inflater = getLayoutInflater();
        }

        @Override
        public final int getCount() {
            return listNewsItem.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A page matches its key only when both are the same View, because instantiateItem
            // returns the View as the key.
            return view.equals(object);
        }

        /**
         * Inflates the page unattached, fills it from the article at this index, adds it to the
         * pager at index 0 and returns it. The position parameter hides the activity field of the
         * same name.
         */
        @Override
        public final Object instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.newpager_item, view, false);
            final ImageView imageView = imageLayout.findViewById(R.id.image_news);
            TextView textTitle = imageLayout.findViewById(R.id.text_newstitle);
            TextView textDate = imageLayout.findViewById(R.id.text_newsdate);
            WebView webView = imageLayout.findViewById(R.id.webView_newsdes);

            ImageView openImage = imageLayout.findViewById(R.id.imageViewOpen);

            final NewsLatest item = listNewsItem.get(position);

            // Picasso loads the image asynchronously and shows the error drawable until it
            // arrives.
            Picasso.with(contextApp)
                   .load(item.newsImage)
                   .placeholder(R.drawable.error)
                   .into(imageView, null);
            textTitle.setText(item.newsTitle);
            textDate.setText(item.newsDate);

            // Sends the article link to any app that handles ACTION_VIEW; if no app can, the
            // exception is caught and the tap does nothing.
            openImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Uri uriNews = getUriNews(item.uri);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uriNews);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // no app can open the link
                            }
                        }
                    });

            shareButtonFacebook = imageLayout.findViewById(R.id.shareButtonFacebook);
            shareButtonFacebook.setEnabled(true);
            shareButtonFacebook.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The link content is built at tap time from the article this page was made
                    // for.
                    content = new ShareLinkContent.Builder()
                        .setContentUrl(getUriNews(item.uri))
                        .build();

                    // The dialog opens only when Facebook's share dialog can show link content;
                    // otherwise the tap has no effect.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(content);
                    }
                }
            });

            btn_twitter = imageLayout.findViewById(R.id.btn_twitter);
            btn_share   = imageLayout.findViewById(R.id.btn_share);

            btn_twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Converts the Uri to java.net.URL because the tweet builder takes a URL;
                        // a malformed link shows an alert instead.
                        URL shareURL = new URL(getUriNews(item.uri).toString());
                        new TweetComposer.Builder(appContext)
                            .text(item.newsTitle)
                            .url(shareURL)
                            .show();
                    } catch (MalformedURLException e) {
                        alert.showAlertDialog(appContext, "Ada kesalahan...", "Ada kesalahan penterjemahan URL!", false);
                    }
                }
            });

            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Shares the title, a newline, then the link: title T and hash h give T,
                        // then on the next line the link ending in h.
                        URL shareURL = new URL(getUriNews(item.uri).toString());
                        Intent shareIntent = ShareCompat.IntentBuilder.from(appActivity)
                            .setType("text/plain")
                            .setText(item.newsTitle +"\n"+shareURL)
                            .getIntent();
                        // Starts the share only if some app accepts plain text, so startActivity
                        // here cannot fail for want of a handler.
                        if (shareIntent.resolveActivity(appActivity.getPackageManager()) != null) {
                            startActivity(shareIntent);
                        }
                    } catch (MalformedURLException e) {
                        alert.showAlertDialog(appContext, "Ada kesalahan...", "Ada kesalahan penterjemahan URL!", false);
                    }
                }
            });

            webView.setFocusableInTouchMode(false);
            webView.setFocusable(false);
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");

            // Wraps the article's HTML body, inserted as is, with inline CSS, then adds a spacer
            // and a styled link button to the article's web page.
            final String templates = "<html><head><style type=\"text/css\">body{color: #000;line-height: 150%;font-size:1.1em;}#footer{bottom:0; font-size: 0.75em; background-color:#e36621; color: #fff; text-align: center; padding: 4px 0;}a:link, a:visited { background-color: #f44336; color: white; padding: 6px 25px; text-align: center; text-decoration: none; display: inline-block;}a:hover, a:active {background-color: red;}</style></head><body>" + item.newsContent + "<p>&nbsp</p><a href=\"" + getUriNews(item.uri) +"\">[Kunjungi Web]</a><p>&nbsp</p></body></html>";

            settings.setLoadWithOverviewMode(true);
            // The WebView cache is never used, and DOM storage is turned on for the loaded HTML.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);
            // Loads the HTML from the string with a base URL, so relative links in the body
            // resolve against it; the history URL is empty.
            webView.loadDataWithBaseURL("fake://not/needed", templates, "text/html;charset=UTF-8", "utf-8", "");
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public final void destroyItem(ViewGroup view, int position, Object object) {
            // Removes the same View that instantiateItem returned as the key.
            view.removeView((View) object);
        }
    }

    /**
     * Appends the hash title to a fixed news-detail path; String.valueOf turns null into the text
     * null, so a missing hash still gives a link ending in null. The open icon, all three share
     * actions and the HTML link button all use it.
     */
    protected static Uri getUriNews(String newsHashTitle) {
        return Uri.parse("https://www.synod.example/news/detilview/".concat(String.valueOf(newsHashTitle)));
    }
}
