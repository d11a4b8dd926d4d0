/*
 * Unit-checks the helpers and data classes that the screens depend on: date stepping and text
 * shortening in Libs, the material URL with its hashed token, that three Parcelable item classes
 * write and read every field, the materials adapter's row types, and that the two cookie
 * interceptors store the cookies a reply sets and send them with the next request.
 */
package org.telvatix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.telvatix.mobile.adapters.MateriAdapter;
import org.telvatix.mobile.gkiswjatengmobile.apis.AddCookiesInterceptor;
import org.telvatix.mobile.gkiswjatengmobile.apis.ReceivedCookiesInterceptor;
import org.telvatix.mobile.items.Gereja;
import org.telvatix.mobile.items.Klasis;
import org.telvatix.mobile.items.Materi;
import org.telvatix.mobile.parcels.MajalahParcel;
import org.telvatix.mobile.util.CookieMethods;
import org.telvatix.mobile.util.Libs;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void addDayCrossesMonthsAndDropsTheTime() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // One day after 28 February 2025 at 23:40 is 1 March at 00:00, and one day before 1
        // January 2025 is 31 December 2024, so addDay crosses month and year ends and zeroes the
        // time.
        assertEquals("2025-03-01 00:00", format.format(Libs.addDay(format.parse("2025-02-28 23:40"), 1)));
        assertEquals("2024-12-31 00:00", format.format(Libs.addDay(format.parse("2025-01-01 06:00"), -1)));
    }

    @Test
    public void shortedStringDropsMarkupAndKeepsTenWords() {
        // Tags are removed and &nbsp; becomes whitespace, and runs of spaces are squeezed before
        // comparing. Twelve words shorten to the first ten, and null gives an empty string.
        assertEquals("Satu dua", Libs.shortedString("<p>Satu&nbsp;dua</p>").replaceAll(" +", " "));
        assertEquals("1 2 3 4 5 6 7 8 9 10", Libs.shortedString("1 2 3 4 5 6 7 8 9 10 11 12"));
        assertEquals("", Libs.shortedString(null));
    }

    @Test
    public void materialUrlCarriesTheTokenOfItsEpoch() throws Exception {
        String[] parts = Libs.generateMaterialURL("a1c3e5f701", "liturgi adven 1.pdf", null).split("/");
        assertEquals(Arrays.asList("", "a1c3e5f701", "liturgi+adven+1.pdf", "user@mail.example"),
                Arrays.asList(parts).subList(0, 4));
        // The token is the SHA-256 of the salt prefix followed by part 4, written as 64 lowercase
        // hex digits; %064x keeps the leading zeros, and sign 1 makes BigInteger read the digest
        // as positive.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("YOUR_SECRET_SALT_" + parts[4]).getBytes());
        assertEquals(String.format("%064x", new BigInteger(1, digest)), parts[5]);
    }

    private static <T extends Parcelable> T reparcel(T value, Parcelable.Creator<T> creator) {
        // Writes the value into a fresh Parcel, rewinds the read position to 0 and reads it back
        // with the class's CREATOR; without the rewind, reading would start after the written
        // data.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void parcelsKeepEveryField() {
        Gereja gereja = new Gereja();
        gereja.id = 5;
        gereja.klasis_id = 2;
        gereja.nama_gereja = "nama";
        gereja.sejarah = "sejarah";
        gereja.kebaktian = "kebaktian";
        gereja.alamat = "alamat";
        gereja.blog = "blog";
        gereja.email = "email";
        gereja.telp = "telp";
        gereja.uri = "uri";
        gereja.pendetas = "pendeta";
        gereja.imgPath = "gallery";
        gereja.bajem = "bajem";
        Gereja g = reparcel(gereja, Gereja.CREATOR);
        // Each field has its own value, so a read order that does not match the write order shows
        // up as a mismatch in the compared lists.
        assertEquals(Arrays.asList(5, 2, "nama", "sejarah", "kebaktian", "alamat", "blog", "email", "telp", "uri", "pendeta", "gallery", "bajem"),
                Arrays.asList(g.id, g.klasis_id, g.nama_gereja, g.sejarah, g.kebaktian, g.alamat, g.blog, g.email, g.telp, g.uri, g.pendetas, g.imgPath, g.bajem));

        Klasis klasis = new Klasis();
        klasis.id = 3;
        klasis.nama = "nama";
        klasis.deskripsi = "deskripsi";
        klasis.alamat = "alamat";
        klasis.kontak = "kontak";
        klasis.email = "email";
        Klasis k = reparcel(klasis, Klasis.CREATOR);
        assertEquals(Arrays.asList(3, "nama", "deskripsi", "alamat", "kontak", "email"),
                Arrays.asList(k.id, k.nama, k.deskripsi, k.alamat, k.kontak, k.email));

        MajalahParcel majalah = new MajalahParcel();
        majalah.id = 4;
        majalah.judul = "judul";
        majalah.mejaredaksi = "mejaredaksi";
        majalah.edisi = "edisi";
        majalah.periode = "periode";
        majalah.imgCover = "cover";
        majalah.filename = "file";
        majalah.uri = "uri";
        MajalahParcel m = reparcel(majalah, MajalahParcel.CREATOR);
        assertEquals(Arrays.asList(4, "judul", "mejaredaksi", "edisi", "periode", "cover", "file", "uri"),
                Arrays.asList(m.id, m.judul, m.mejaredaksi, m.edisi, m.periode, m.imgCover, m.filename, m.uri));
    }

    @Test
    public void materiRowsAreHeroThenItemsThenTheLoadingRow() {
        ArrayList<Materi> rows = new ArrayList<>(Arrays.asList(new Materi(), new Materi(), new Materi()));
        MateriAdapter adapter = new MateriAdapter(rows, null, context(), null);
        // Type 2 marks position 0 and type 0 an ordinary row; type 1 marks the last position once
        // isLoadingAdded is set. With one row left, position 0 is still type 2.
        assertEquals(Arrays.asList(2, 0, 0), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1), adapter.getItemViewType(2)));
        adapter.isLoadingAdded = true;
        assertEquals(1, adapter.getItemViewType(2));
        rows.subList(1, 3).clear();
        assertEquals(2, adapter.getItemViewType(0));
    }

    @Test
    public void sessionCookiesAreKeptAndSentBack() throws Exception {
        Request[] sent = new Request[1];
        // As the last interceptor it answers every call itself, records the request that reached
        // it and sets SESSION=next.
        Interceptor server = chain -> {
            sent[0] = chain.request();
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .header("Set-Cookie", "SESSION=next; Path=/").body(ResponseBody.create(null, "")).build();
        };
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new AddCookiesInterceptor())
                .addInterceptor(new ReceivedCookiesInterceptor()).addInterceptor(server).build();

        // The first call sends the cookie stored beforehand; the SESSION=next in its reply takes
        // that cookie's place, so the second call sends only SESSION=next, and the cookies set in
        // the TelvaTixPref preferences holds it.
        CookieMethods.setCookies(context(), new HashSet<>(Arrays.asList("SESSION=first; Path=/")));
        client.newCall(new Request.Builder().url("https://www.telvatix.org/news/kanggomobile").build()).execute();
        assertEquals(Arrays.asList("SESSION=first; Path=/"), sent[0].headers("Cookie"));

        client.newCall(new Request.Builder().url("https://www.telvatix.org/news/kanggomobile").build()).execute();
        assertEquals(Arrays.asList("SESSION=next; Path=/"), sent[0].headers("Cookie"));
        assertTrue(context().getSharedPreferences("TelvaTixPref", 0).getStringSet("cookies", null).contains("SESSION=next; Path=/"));
    }
}
