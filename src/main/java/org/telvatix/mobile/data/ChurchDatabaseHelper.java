/*
 * Keeps a local SQLite cache of church profiles in a single churches table. syncToChurch writes
 * one Gereja per id and stamps the save time; getChurch reads a row back into a Gereja. Each
 * method opens the database and closes it before returning, so callers hold no connection between
 * calls. Raising the schema version drops the table together with every cached row.
 */
package org.telvatix.mobile.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.telvatix.mobile.items.Gereja;
import org.telvatix.mobile.util.Libs;

public final class ChurchDatabaseHelper extends SQLiteOpenHelper {
    /***
     * <h2>ChurchDatabaseHelper</h2>
     * Sebuah class helper untuk membuat dan membaca data cache database
     */
    public ChurchDatabaseHelper(Context context) {
        // Database file name and schema version 1; a higher version passed here triggers
        // onUpgrade.
        super(context, "profilchurch.dat", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order fixes the cursor indices used in getChurch: id is 0, nama_gereja is 1,
        // and so on up to bajem at 12, with last_update at 13.
        String CREATE_CHURCH_TABLE = "CREATE TABLE \"churches\" ( `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `nama_gereja` TEXT, `klasis_id` INTEGER, `sejarah` TEXT, `kebaktian` TEXT, `alamat` TEXT, `blog` TEXT, `email` TEXT, `telp` TEXT, `uri` TEXT, `pendeta` TEXT, `gallery` TEXT, `bajem` TEXT, `last_update` DATETIME )";
        db.execSQL(CREATE_CHURCH_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS churches");
        onCreate(db);
    }

    /**
     * Looks up one church by id. Because id is the primary key, at most one row matches and the
     * loop body runs at most once. With no match, the returned Gereja keeps its default field
     * values. last_update is not read back.
     */
    public Gereja getChurch(int id){
        Gereja gereja = new Gereja();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM churches" + " WHERE churches.id="+id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                gereja.id = cursor.getInt(0);
                gereja.nama_gereja = cursor.getString(1);
                gereja.klasis_id = cursor.getInt(2);
                gereja.sejarah = cursor.getString(3);
                gereja.kebaktian = cursor.getString(4);
                gereja.alamat = cursor.getString(5);
                gereja.blog = cursor.getString(6);
                gereja.email = cursor.getString(7);
                gereja.telp = cursor.getString(8);
                gereja.uri = cursor.getString(9);
                gereja.pendetas = cursor.getString(10);
                gereja.imgPath = cursor.getString(11);
                gereja.bajem = cursor.getString(12);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return gereja;
    }

    /**
     * Writes every profile field, plus the current time formatted as year/month/day
     * hours:minutes:seconds, as last_update. replace inserts a new row, or deletes and reinserts
     * one when a row with the same id exists. A repeated sync therefore overwrites the cached
     * profile instead of adding a duplicate.
     */
    public void syncToChurch(Gereja gereja){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", gereja.id);
        values.put("nama_gereja", gereja.nama_gereja);
        values.put("klasis_id", gereja.klasis_id);
        values.put("sejarah", gereja.sejarah);
        values.put("kebaktian", gereja.kebaktian);
        values.put("alamat", gereja.alamat);
        values.put("blog", gereja.blog);
        values.put("email", gereja.email);
        values.put("telp", gereja.telp);
        values.put("uri", gereja.uri);
        values.put("pendeta", gereja.pendetas);
        values.put("gallery", gereja.imgPath);
        values.put("bajem", gereja.bajem);
        values.put("last_update",
                Libs.dateToString(
                        Libs.getCurrentDateTime("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss"));

        db.replace("churches", null, values);

        db.close();

    }
}
