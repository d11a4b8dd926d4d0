package org.telvatix.mobile.gkiswjatengmobile.apis;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;

/** Add Cookies to request */
public final class AddCookiesInterceptor implements Interceptor {

    public AddCookiesInterceptor() {
    }

    /**
     * Adds one Cookie header per string saved under "cookies" in the "TelvaTixPref"
     * preferences, read fresh on every request. When nothing is saved, the request goes out
     * unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        SharedPreferences sharedPreferences = GkiApplication.getContext().getSharedPreferences(
                "TelvaTixPref", Context.MODE_PRIVATE);
        HashSet<String> preferences = (HashSet<String>) sharedPreferences.getStringSet("cookies",
                new HashSet<String>());

        for (String cookie : preferences) {
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
