/*
 * Builds the Retrofit client and offers static helpers that enqueue the list requests. The
 * constructor must run before any helper, because the helpers read the static apiInterface it
 * assigns. Each construction rebuilds Retrofit and replaces apiInterface, but reuses the single
 * OkHttpClient.
 */
package org.telvatix.mobile.gkiswjatengmobile.apis;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.telvatix.mobile.items.InfojemaatItem;
import org.telvatix.mobile.items.Majalah;
import org.telvatix.mobile.items.Materi;
import org.telvatix.mobile.items.NewsItem;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** this is our Magic class to resolve our request url */
public final class ApiManager {
    private static OkHttpClient client;
    public static ApiInterface apiInterface;
    public static ApiManager apiManager;

    public ApiManager() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl("https://www.telvatix.org")
                .addConverterFactory(GsonConverterFactory.create());

        // The client is created once and then shared. Application interceptors run in the order
        // they were added, so saved cookies are attached before the request passes through
        // ReceivedCookiesInterceptor. The network-level logger sees the request after those
        // headers are in place.
        if (client == null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // BASIC keeps passwords and session cookies out of the log
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient basicClient = new OkHttpClient();
            OkHttpClient.Builder builder = basicClient.newBuilder();
            builder.connectTimeout(60, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            client = builder.addNetworkInterceptor(httpLoggingInterceptor)
                    .addInterceptor(new AddCookiesInterceptor())
                    .addInterceptor(new ReceivedCookiesInterceptor())
                    .build();
        }
        Retrofit retrofit = retrofitBuilder.client(client).build();
        apiInterface = retrofit.create(ApiInterface.class);
    }

    public static void getMateris(int pageno, int id_dir, String keyword,
                                  Callback<ArrayList<Materi>> response) {
        // enqueue sends the request asynchronously, and on Android Retrofit delivers the callback
        // on the main thread.
        apiInterface.getMateris(pageno,id_dir,keyword).enqueue(response);
    }

    public static void getNews(Callback<ArrayList<NewsItem>> response) {
        // These helpers post fixed id values (10 here, 40 and 20 below) and take only the callback
        // as an argument.
        apiInterface.getLatestNews(10).enqueue(response);
    }

    public static void getInfojemaat(Callback<ArrayList<InfojemaatItem>> response) {
        apiInterface.getLatestInfoJemaat(40).enqueue(response);
    }

    public static void getMajalah(Callback<ArrayList<Majalah>> response) {
        apiInterface.getMajalah(20).enqueue(response);
    }
}
