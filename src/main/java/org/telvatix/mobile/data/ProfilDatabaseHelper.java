/*
 * Reads a prepackaged profile database of klasis and churches. SQLiteAssetHelper copies the
 * bundled profils_new.dat from the app's assets when it is first opened. getAllKlasis and
 * getKlasis fill Klasis objects from the klasis table, and getAllGerejaItem lists the churches of
 * one klasis. Each method opens a readable database and closes it before returning.
 */
package org.telvatix.mobile.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import org.telvatix.mobile.items.GerejaItem;
import org.telvatix.mobile.items.Klasis;

public final class ProfilDatabaseHelper extends SQLiteAssetHelper {

    private static String DB_PATH = "/data/data/org.telvatix.mobile.gkiswjatengmobile/databases/";
    public ProfilDatabaseHelper(Context context) {
        super(context, "profils_new.dat", null, 1);
    }

    /**
     * Returns every klasis row in table order, mapping columns by position 0 to 5; an empty table
     * gives an empty list.
     */
    public List<Klasis> getAllKlasis()
    {
        List<Klasis> klasisList = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM klasis", null);

        while (cursor.moveToNext()) {
            Klasis klasis = new Klasis();
            klasis.id = cursor.getInt(0);
            klasis.nama = cursor.getString(1);
            klasis.deskripsi = cursor.getString(2);
            klasis.alamat = cursor.getString(3);
            klasis.kontak = cursor.getString(4);
            klasis.email = cursor.getString(5);

            klasisList.add(klasis);

        }
        cursor.close();
        db.close();

        return klasisList;
    }

    /**
     * Returns the row with the given id, or an empty Klasis with default fields when no row
     * matches.
     */
    public Klasis getKlasis(int klasisId){
        Klasis klasis = new Klasis();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM klasis WHERE id="+ klasisId, null);
        if (cursor.moveToFirst()) {
            klasis.id = cursor.getInt(0);
            klasis.nama = cursor.getString(1);
            klasis.deskripsi = cursor.getString(2);
            klasis.alamat = cursor.getString(3);
            klasis.kontak = cursor.getString(4);
            klasis.email = cursor.getString(5);
        }
        cursor.close();
        db.close();
        return klasis;
    }

    /**
     * Lists the churches of one klasis sorted by id, fetching only the id, name and klasis id
     * columns. A klasis with no churches gives an empty list.
     */
    public List<GerejaItem> getAllGerejaItem(int klasisId)
    {
        List<GerejaItem> gerejaItems = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, nama_gereja, klasis_id FROM churches WHERE klasis_id = " + klasisId +" ORDER BY id", null);

        while (cursor.moveToNext()) {
            GerejaItem item = new GerejaItem();
            item.id = cursor.getInt(0);
            item.nama_gereja = cursor.getString(1);
            item.klasis_id = cursor.getInt(2);
            gerejaItems.add(item);
        }

        cursor.close();
        db.close();

        return gerejaItems;
    }

}
