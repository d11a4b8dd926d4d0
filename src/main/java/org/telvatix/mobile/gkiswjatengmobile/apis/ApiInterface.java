/*
 * Declares the server's endpoints as Retrofit calls. Every method is a form-encoded POST that
 * carries an X-Requested-With header, and each returns a Call that does nothing until it is
 * executed or enqueued. The response body is turned into the item type or list by whatever
 * converter the building Retrofit instance registers. The paths begin with a slash, so Retrofit
 * resolves them against the host root of the base URL.
 */
package org.telvatix.mobile.gkiswjatengmobile.apis;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.telvatix.mobile.items.Direktori;
import org.telvatix.mobile.items.InfojemaatItem;
import org.telvatix.mobile.items.Majalah;
import org.telvatix.mobile.items.Materi;
import org.telvatix.mobile.items.NewsItem;
import org.telvatix.mobile.items.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Login and logout send nested form keys such as data[User][username], which Retrofit URL-encodes
 * as the field names. The list endpoints send a single id, except getMateris, which also sends a
 * page number and search text.
 */
public interface ApiInterface {

    /**
     * POST:NEWS
     * */
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    @POST("/news/kanggomobile")
    Call<ArrayList<NewsItem>> getLatestNews(@Field("id") int id);

    /**
     * POST:INFOJEMAAT
     * */
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    @POST("/infojemaats/kanggomobile")
    Call<ArrayList<InfojemaatItem>> getLatestInfoJemaat(@Field("id") int id);

    /**
     * POST:MAJALAH
     * */
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    @POST("/majalahs/kanggomobile")
    Call<ArrayList<Majalah>> getMajalah(@Field("id") int id);

    /**
     * POST:LOGIN
     * */
    @Headers("X-Requested-With:XMLHttpRequest")
    @FormUrlEncoded
    @POST("/users/loginJSON")
    Call<User> doLogin(@Field("data[User][username]") String username,
                                @Field("data[User][password]") String pass);

    /**
     * POST:LOGOUT
     * */
    @Headers("X-Requested-With:XMLHttpRequest")
    @FormUrlEncoded
    @POST("/users/logoutJSON")
    Call<ResponseBody> doLogout(@Field("data[User][tokenuser]") String tokenuser);

    /**
     * POST:DIREKTORI
     * */
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    @POST("/direktoris/getdirs")
    Call<ArrayList<Direktori>> getDirektori(@Field("id") int dirId);

    /**
     * POST:MATERI
     * */
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    @POST("/materis/viewalljson")
    Call<ArrayList<Materi>> getMateris(@Field("pageno") int pageno,
                                       @Field("dir_id") int id_dir,
                                       @Field("search") String keyword);
}
