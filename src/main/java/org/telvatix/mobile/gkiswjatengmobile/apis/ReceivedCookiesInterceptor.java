/*
 * Runs each request, then stores any Set-Cookie values of the reply through CookieMethods before
 * passing the reply on.
 */
package org.telvatix.mobile.gkiswjatengmobile.apis;

import java.io.IOException;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.telvatix.mobile.gkiswjatengmobile.GkiApplication;
import org.telvatix.mobile.util.CookieMethods;

/** Keeps the cookies a reply sets, for AddCookiesInterceptor to send back */
public final class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Replies without Set-Cookie skip the store and leave earlier cookies as they were; the
        // HashSet drops repeated values.
        if (!response.headers("Set-Cookie").isEmpty()) {
            CookieMethods.setCookies(GkiApplication.getContext(), new HashSet<>(response.headers("Set-Cookie")));
        }
        return response;
    }
}
