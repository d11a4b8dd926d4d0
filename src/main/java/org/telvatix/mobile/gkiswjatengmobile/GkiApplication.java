package org.telvatix.mobile.gkiswjatengmobile;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;

import org.telvatix.mobile.gkiswjatengmobile.apis.ApiManager;

/**
 * Holds the application context and the one ApiManager that the screens share. The Facebook SDK
 * is initialized here, before any share button is inflated.
 */
public class GkiApplication extends Application {
    private static Context context;
    public static ApiManager apiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        FacebookSdk.sdkInitialize(context);
        apiManager = new ApiManager();
    }

    public static Context getContext() {
        return context;
    }
}
