/*
 * Stores a cookie set in private preferences under the key cookies, replacing the previous set,
 * and returns commit's success flag.
 */
package org.telvatix.mobile.util;

import android.content.Context;

import java.util.HashSet;

public final class CookieMethods {

    public static boolean setCookies(Context context, HashSet<String> cookies){
        return context.getSharedPreferences("TelvaTixPref", Context.MODE_PRIVATE)
                .edit().putStringSet("cookies", cookies)
                .commit();
    }
}
