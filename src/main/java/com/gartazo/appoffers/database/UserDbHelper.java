package com.gartazo.appoffers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the signed-in user in a single row with id 1: the user's id, account type and email.
 */
public class UserDbHelper extends SQLiteOpenHelper {

	/**
	 * Stored as ordinals, so the order of constants must not change; fromCode throws on a code
	 * outside 0 to 2.
	 */
	public enum UserType {
		NORMAL, GOOGLE, FACEBOOK;

		public static UserType fromCode(int code) {
			return values()[code];
		}
	}

	private static final String TABLE = "user";

	public UserDbHelper(Context context) {
		super(context, "user.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (id INTEGER PRIMARY KEY, userId TEXT, userType INTEGER, email TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The cursor comes back on its first row, so callers read the user straight away; it is empty
	 * when nobody is signed in.
	 */
	public Cursor queryUser() {
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public String getUserId() {
		Cursor cursor = queryUser();
		// null when no user is stored.
		String userId = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex("userId")) : null;
		cursor.close();
		return userId;
	}

	public void saveUser(String userId, UserType userType, String email) {
		ContentValues values = new ContentValues();
		// The fixed id 1 makes replace overwrite the previous user, keeping at most one row.
		values.put("id", 1);
		values.put("userId", userId);
		values.put("userType", userType.ordinal());
		values.put("email", email);
		getWritableDatabase().replace(TABLE, null, values);
	}

	/**
	 * The saved row always has id 1.
	 */
	public void deleteUser(int id) {
		getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}
}
