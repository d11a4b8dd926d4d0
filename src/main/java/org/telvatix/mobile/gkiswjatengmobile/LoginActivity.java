/*
 * Sends the typed username and password through ApiManager's shared Retrofit interface and handles
 * the reply in a callback that Retrofit runs on the main thread. A reply carrying a user sets
 * Constant.sessionUser, caches the user in a file and finishes with the name, role, email and new
 * drawer title as result extras. No user or a failed call only shows a toast, leaving the screen
 * open for another try.
 */
package org.telvatix.mobile.gkiswjatengmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kosalgeek.android.caching.FileCacher;

import java.io.IOException;

import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;
import org.telvatix.mobile.items.User;
import org.telvatix.mobile.util.Constant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs a user in. On success the user becomes the session, is saved to sessionuser.dat, and the
 * activity returns RESULT_OK with the extras MainActivity reads.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText inputUsername, inputPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputUsername = findViewById(R.id.input_username);
        inputPassword = findViewById(R.id.input_password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    private void doLogin() {
        // The fields are read at the moment of the tap, and the call is queued, not run on this
        // thread.
        ApiManager.apiInterface.doLogin(inputUsername.getText().toString(), inputPassword.getText().toString())
                .enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response) {
                        // Retrofit also gives a null body for non-2xx statuses, so a server error
                        // takes this refused-login branch as well.
                        User user = response.body();
                        // A refused login comes back without a user.
                        if (user == null) {
                            showToast("Login gagal. Periksa username dan password.");
                            return;
                        }
                        // Set before the file write, so the in-memory session holds even when
                        // caching throws.
                        Constant.sessionUser = user;
                        try {
                            new FileCacher<User>(GkiApplication.getContext(), "sessionuser.dat").writeCache(user);
                        } catch (IOException e) {
                        }
                        Intent data = new Intent();
                        data.putExtra("fullname", user.fullname);
                        data.putExtra("role", user.role);
                        data.putExtra("email", user.email);
                        // Becomes the title of the drawer's login item, which a later tap uses to
                        // log out.
                        data.putExtra("titleLogin", "Logout");
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t) {
                        // Reached when no reply can be read at all, such as on a connection error
                        // or a timeout.
                        showToast("Server Connection Error");
                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
