/*
 * Stores favourite forums in one SQLite table keyed by forum id and rebuilds them as TapatalkForum
 * objects sorted by name. Each method opens the database, runs one statement and closes it again.
 */
package com.syledor.tapatalklonghair.sqlhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalklonghair.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * The favourite forums, one row per forum id, with what is needed to reopen each.
 */
public class FavoriateSqlHelper extends SQLiteOpenHelper {
	private static final String TABLE = "favoriate";
	/**
	 * Order matters: getFavoriate reads these columns by position straight into the TapatalkForum
	 * constructor's argument order.
	 */
	private static final String[] COLUMNS = { "id", "name", "description", "url", "folder", "ext", "logo" };

	public FavoriateSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, name TEXT, description TEXT, url TEXT,"
				+ " folder TEXT, ext TEXT, logo TEXT)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saving a forum that is already there replaces it. */
	public void saveFavoriate(TapatalkForum forum) {
		SQLiteDatabase db = getWritableDatabase();
		// The id primary key makes INSERT OR REPLACE overwrite an earlier row for the same forum
		// instead of adding a second one.
		db.execSQL("INSERT OR REPLACE INTO " + TABLE + " (id, name, description, url, folder, ext, logo)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { forum.getId(), forum.getName(),
				forum.getDescription(), forum.getUrl(), forum.getFolder(), forum.getExt(), forum.getLogoUrl() });
		db.close();
	}

	public ArrayList<TapatalkForum> getFavoriate() {
		ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
		SQLiteDatabase db = getReadableDatabase();
		// Ordered by name; an empty table gives an empty list.
		Cursor c = db.query(TABLE, COLUMNS, null, null, null, null, "name");
		while (c.moveToNext())
			forums.add(new TapatalkForum(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getString(6)));
		c.close();
		db.close();
		return forums;
	}

	public void deleteFavoriate(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// An id with no row deletes nothing and raises no error.
		db.delete(TABLE, "id = ?", new String[] { id });
		db.close();
	}
}
