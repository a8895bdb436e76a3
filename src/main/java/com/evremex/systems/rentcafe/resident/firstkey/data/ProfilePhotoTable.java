/*
 * Keeps one base-64 photo per username in a single-table SQLite database, opened through the
 * nested SQLiteOpenHelper. open must run before updateProfilePhoto or getProfilePhoto, because
 * both use the database it sets; close releases it.
 */
package com.evremex.systems.rentcafe.resident.firstkey.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The residents' profile photos (base-64 images) kept on the device, one per username.
 */
public class ProfilePhotoTable {

	private static final String DATABASE_NAME = "profile_photo.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "profile_photo";
	private static final String COLUMN_USERNAME = "username";
	private static final String COLUMN_PHOTO = "photo";

	private final Helper mHelper;
	private SQLiteDatabase mDatabase;

	public ProfilePhotoTable(Context context) {
		// The application context stops the helper from holding on to a screen.
		mHelper = new Helper(context.getApplicationContext());
	}

	public void open() {
		mDatabase = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/** Stores the photo of the username, replacing an earlier one. */
	public void updateProfilePhoto(String username, String base64Image) {
		final ContentValues values = new ContentValues();
		// Usernames are lower-cased on both write and read, so "ABC" and "abc" share one row.
		values.put(COLUMN_USERNAME, username.toLowerCase());
		values.put(COLUMN_PHOTO, base64Image);
		// username is the primary key, so CONFLICT_REPLACE swaps out an existing row for the same
		// user instead of failing.
		mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The username's photo, or null when there is none. */
	public String getProfilePhoto(String username) {
		try (Cursor cursor = mDatabase.query(TABLE, new String[] { COLUMN_PHOTO }, COLUMN_USERNAME + " = ?", new String[] { username.toLowerCase() }, null, null, null)) {
			// The primary key allows at most one row, so only the first is read;
			// try-with-resources closes the cursor.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY, " + COLUMN_PHOTO + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
