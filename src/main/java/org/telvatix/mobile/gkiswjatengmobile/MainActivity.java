/*
 * Main screen of the app: a toolbar with a navigation drawer whose items swap fragments into the
 * R.id.pager container, starting with the latest news. onCreate wires the drawer toggle and a
 * floating button that reloads the list on screen. It also restores a cached login from
 * sessionuser.dat into Constant.sessionUser while that login is under six days old. The drawer's
 * login item doubles as a state flag: its title reads "Login" or "Logout", and
 * onNavigationItemSelected, onActivityResult and the logout callback read and rewrite it along
 * with the user name and email in the drawer header.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.telvatix.mobile.fragments.InfojemaatFragment;
import org.telvatix.mobile.fragments.KlasisFragment;
import org.telvatix.mobile.fragments.LatestFragment;
import org.telvatix.mobile.fragments.MajalahFragment;
import org.telvatix.mobile.fragments.MateriListFragment;
import org.telvatix.mobile.fragments.RenunganFragment;
import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.items.Majalah;
import org.telvatix.mobile.items.User;
import org.telvatix.mobile.parcels.MajalahParcel;
import org.telvatix.mobile.util.Constant;
import org.telvatix.mobile.util.CookieMethods;
import org.telvatix.mobile.util.Libs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        MajalahFragment.OnListFragmentInteractionListener,MateriListFragment.OnListFragmentInteractionListener {
 DrawerLayout drawer;
 /**
  * Created in onCreate and used again by onPostCreate and onConfigurationChanged, so those
  * callbacks rely on onCreate having run first.
  */
 ActionBarDrawerToggle toggle;
Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
         toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
		
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
         toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Marks the news item as checked to match the fragment added just below.
        navigationView.setCheckedItem(R.id.nav_berita);
        //show the latest news first
        getSupportFragmentManager().beginTransaction().replace(R.id.pager, LatestFragment.newInstance(false)).commit();

        FloatingActionButton fab = findViewById(R.id.fab);
        // Reloads the current screen by replacing the fragment in R.id.pager with a fresh instance
        // of the same class, read from the container at click time. Fragment types without a
        // branch here do nothing on a click, and onNavigationItemSelected hides the button for the
        // renungan and klasis screens.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getSupportFragmentManager().findFragmentById(R.id.pager) instanceof LatestFragment) {
                    // Passes true where onCreate passes false for the first news screen.
                    getSupportFragmentManager().beginTransaction().replace(R.id.pager, LatestFragment.newInstance(true)).commit();
                } else if (getSupportFragmentManager().findFragmentById(R.id.pager) instanceof InfojemaatFragment) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.pager, InfojemaatFragment.newInstance()).commit();
                } else if (getSupportFragmentManager().findFragmentById(R.id.pager) instanceof MajalahFragment) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.pager, MajalahFragment.newInstance()).commit();
                } else if (getSupportFragmentManager().findFragmentById(R.id.pager) instanceof MateriListFragment) {
                    // The materi list has its cache file deleted first, so the new instance is not
                    // filled from matericache.dat. An error while clearing is ignored and the list
                    // is recreated regardless.
                    FileCacher fileCacher = new FileCacher<>(GkiApplication.getContext(), "matericache.dat");
                    if (fileCacher.hasCache()) {
                        try {
                            fileCacher.clearCache();
                        } catch (IOException e) {
                        }
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.pager, MateriListFragment.newInstance()).commit();

                }
            }
        });
        fab.setAlpha(0.5f);
        //restore a cached session
        FileCacher fileCacher = new FileCacher<User>(GkiApplication.getContext(), "sessionuser.dat");
        if (fileCacher.hasCache()) {
            try {
                // The cache holds a User object; a null read leaves the drawer as inflated, and
                // read or parse errors are swallowed by the empty catches below.
                Constant.sessionUser= (User) fileCacher.readCache();
                if (Constant.sessionUser!=null){
                    Date dateSession=Libs.stringToDate(Constant.sessionUser.tokencreated,"yyyy-MM-dd hh:mm:ss");
                    //age of the session token
                    long diff = Math.abs(Libs.getCurrentDateTime("yyyy-MM-dd hh:mm:ss").getTime() - dateSession.getTime());
                    // Truncates to whole days, so the session survives through day 5. A token
                    // created 5 days 23 hours ago gives days = 5 and is kept; one created 6 days
                    // ago gives 6 and takes the else branch. Because of Math.abs above, a creation
                    // time in the future is measured by its distance too.
                    long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    if (days<6){
                        // Switches the login item to its logout meaning; onNavigationItemSelected
                        // decides what the item does from this title.
                        navigationView.getMenu().findItem(R.id.nav_login).setTitle("Logout");
                        View navHeaderView = navigationView.getHeaderView(0);
                        TextView userLabelTextView = (TextView) navHeaderView.findViewById(R.id.nav_header_userlabel);
                        // The null checks let a header layout without these labels pass silently.
                        if (userLabelTextView!=null){
                            userLabelTextView.setText(Constant.sessionUser.fullname);
                        }
                        TextView userEmailTextView = (TextView) navHeaderView.findViewById(R.id.nav_header_useremail);
                        if (userEmailTextView!=null){
                            userEmailTextView.setText(Constant.sessionUser.email);
                        }
                    }else {
                        // On expiry the user is dropped from memory and sessionuser.dat is
                        // deleted, so later starts do not check the old session again.
                        Constant.sessionUser= null;
                        fileCacher.clearCache();
                    }
                }

            } catch (IOException e) {
            } catch (ParseException e) {
            }
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer icon again once the activity has restored its state, so it matches
        // whether the drawer is open or closed.
        toggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the drawer toggles
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does it take the default
        // back action.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
			super.onBackPressed();
		}
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and Profil each open their own activity; any other id goes to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_about) {
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            return true;
        }else if(id == R.id.action_profil) {
            startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the floating button to suit the screen picked in the drawer.
     */
    private void toShowHideFloatButton(boolean isShowing) {
        FloatingActionButton fab = findViewById(R.id.fab);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // Clears the anchor before changing visibility, because CoordinatorLayout manages the
        // visibility of an anchored view itself and could override the value set below.
        params.setAnchorId(View.NO_ID);
        fab.setLayoutParams(params);
        if (!isShowing) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the drawer item to a fragment class and sets the floating button to match: shown for
     * news, info jemaat, majalah and materi, which the button can reload, and hidden for renungan
     * and klasis. The login item is handled separately and returns early. Any other id falls back
     * to the news screen and leaves the button as it was.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment = null;
        Class fragmentClass = null;
        int id = item.getItemId();
        if (id == R.id.nav_berita) {
            fragmentClass = LatestFragment.class;
            toShowHideFloatButton(true);
        } else if (id == R.id.nav_renungan) {
            fragmentClass = RenunganFragment.class;
            toShowHideFloatButton(false);
        } else if (id == R.id.nav_infojemaat) {
            fragmentClass = InfojemaatFragment.class;
            toShowHideFloatButton(true);
        } else if (id == R.id.nav_klasis) {
            fragmentClass = KlasisFragment.class;
            toShowHideFloatButton(false);
        } else if (id == R.id.nav_majalah) {
            fragmentClass = MajalahFragment.class;
            toShowHideFloatButton(true);
        } else if (id == R.id.nav_materi) {
            fragmentClass = MateriListFragment.class;
            toShowHideFloatButton(true);
        } else if (id == R.id.nav_login) {
            // The title chooses the action: "Login" starts LoginActivity with request code 1,
            // which onActivityResult matches; any other title is taken to mean logged in and
            // starts a logout.
            if(item.getTitle().equals("Login")) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, 1);
            }else{
                // Retrofit calls onResponse for any HTTP reply, including error statuses, so the
                // local session is dropped whenever the server answers; only a failed call, routed
                // to onFailure, keeps the user logged in.
                Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						Constant.sessionUser= null;
                        NavigationView navigationView = findViewById(R.id.nav_view);
                        navigationView.getMenu().findItem(R.id.nav_login).setTitle("Login");
                        //Header Menu condition nav_header_userlabel
                        TextView userLabelTextView = findViewById(R.id.nav_header_userlabel);
                        userLabelTextView.setText("");
                        TextView userEmailTextView = findViewById(R.id.nav_header_useremail);
                        userEmailTextView.setText("");

                        // Stores an empty cookie set, replacing the cookies kept for the session.
                        HashSet<String> cookies = new HashSet<String>();
                        CookieMethods.setCookies(GkiApplication.getContext(), cookies);

                        FileCacher fileCacher = new FileCacher<User>(GkiApplication.getContext(), "sessionuser.dat");
                        if (fileCacher.hasCache()) {
                            try {
                                fileCacher.clearCache();
                            } catch (IOException e) {
                            }
                        }
                        // Runs the news item back through this same method, so the screen switches
                        // to LatestFragment, the button shows and the drawer closes.
                        navigationView.getMenu().performIdentifierAction(R.id.nav_berita, 0);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // a failed logout is ignored
                    }
                };
                // Sends the stored token to the logout endpoint asynchronously; every UI change
                // waits for the callback.
                ApiManager.apiInterface.doLogout(Constant.sessionUser.tokenuser).enqueue(callback);
            }
            // Returns before the fragment swap below, so the current screen stays and the drawer
            // is left open.
            return true;
        } else {
            fragmentClass = LatestFragment.class;
        }
        try {
            // Builds the fragment through its public no-argument constructor, not through the
            // newInstance factories used by the floating button.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {

        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Fades the old fragment out and the new one in.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.pager, fragment).commit();
        item.setChecked(true);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 belongs to the LoginActivity started from the drawer's login item.
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String fullname = data.getStringExtra("fullname");
                String role = data.getStringExtra("role");
                String email = data.getStringExtra("email");
                String titleLogin=data.getStringExtra("titleLogin");
                // The menu title and header change only when LoginActivity reports the title
                // "Logout"; any other result leaves the drawer as it was.
                if (titleLogin.equals("Logout")) {
                    NavigationView navigationView = findViewById(R.id.nav_view);
                    navigationView.getMenu().findItem(R.id.nav_login).setTitle("Logout");
                    //Header Menu condition nav_header_userlabel
                    TextView userLabelTextView = findViewById(R.id.nav_header_userlabel);
                    userLabelTextView.setText(fullname);
                    TextView userEmailTextView = findViewById(R.id.nav_header_useremail);
                    userEmailTextView.setText(email);
                }
            }
        }
    }

	//opens the detail page of the selected Majalah
	@Override
	public final void onListFragmentInteraction(Majalah item) {
		// Copies the tapped Majalah into a parcelable sent under the key MAJALAH_ITEM. The field
		// names shift on the way: the item's filename becomes imgCover, and filename2 becomes
		// filename.
		Intent intent = new Intent(getApplicationContext(), InfoMajalahActivity.class);
		MajalahParcel majalah = new MajalahParcel();
		majalah.id = item.id;
		majalah.judul = item.judul;
		majalah.mejaredaksi = item.mejaredaksi;
		majalah.edisi = item.edisi;
		majalah.periode = item.periode;
		majalah.imgCover = item.filename;
		majalah.filename = item.filename2;
		majalah.uri = item.uri;
		intent.putExtra("MAJALAH_ITEM", majalah);

		startActivity(intent);
	}

}
