/*
 * Stores texts per language in one SQLite table with a usage count, and supports insert, delete,
 * full listing, listing by language, lookup by id and a count increment. Callers construct the
 * adapter, call open, then use the operations. Each operation checks mDb.isOpen and reopens
 * through open when needed, because create, delete and fetchAllByLanguage close the database when
 * they finish. The flags isW and isR gate writes and reads. When they are off, the gated methods
 * return 0, false, null or an empty array instead of touching the database.
 */
package com.gs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database access helper storing source texts per language, with basic
 * create, fetch, update and delete operations.
 */
public class DbAdapter {

	public static final String KEY_TEXT = "source";
	public static final String KEY_LANGUAGE = "language";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COUNT = "count";

	private static final String TAG = "NotesDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE = "create table SourceTranslations (_id integer primary key autoincrement, "
			+ "source text not null, language text not null, count  integer not null);";

	private static final String DATABASE_NAME = "UTranslator";
	private static final String DATABASE_TABLE = "SourceTranslations";
	private static final int DATABASE_VERSION = 2;

	private final Context mCtx;
	/**
	 * Starts as the constructor's writable argument. After that only open changes it, and only to
	 * false.
	 */
	boolean isW = true;
	boolean isR = true;
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it, so stored texts and counts are
			// lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);

		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 * @param writable
	 *            whether writes are allowed
	 */
	public DbAdapter(Context ctx, boolean writable) {
		this.mCtx = ctx;
		isW = writable;
	}

	/**
	 * Open the database for writing if it is not already open. If that fails,
	 * fall back to read-only access and disable writes; if reading also fails,
	 * disable reads too.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 */
	public DbAdapter open() throws SQLException {
		// A new helper is built on every call; close acts only on the helper from the latest call.
		mDbHelper = new DatabaseHelper(mCtx);
		try {
			// A still-open mDb is kept. A null mDb fails the instanceof test, so the first call
			// always opens a connection.
			if(mDb instanceof SQLiteDatabase && mDb.isOpen()){
				// already open
			}
			else
				mDb = mDbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			try {
				mDb = mDbHelper.getReadableDatabase();

			} catch (SQLiteException e1) {
				isR = false;
			}
			// Reached only when write access failed, so writes stay disabled even when the
			// read-only fallback succeeded.
			isW = false;
		}
		return this;
	}

	public void close() {
		try {
			mDbHelper.close();
		} catch (Exception e) {
		}
	}

	public long create(String text, String language, int count) {
		long rowId = 0;
		// Returns 0 without inserting when writes are disabled or the same text and language pair
		// already exists. Otherwise it returns insert's row id, which is -1 if the insert failed.
		if (isW) {
			if(!mDb.isOpen()) this.open();
			// The duplicate check runs only while reads are enabled; with isR false it reports no
			// duplicate.
			if(!isTextInserted(text, language)){
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_TEXT, text);
				initialValues.put(KEY_LANGUAGE, language);
				initialValues.put(KEY_COUNT, count);
	
				rowId = mDb.insert(DATABASE_TABLE, null, initialValues);
				// Closes the connection after the insert; the next operation reopens it through
				// its isOpen check.
				mDb.close();
			}
		}
		return rowId;
	}

	public boolean delete(long rowId) {
		boolean result = false;
		if (isW) {
			if(!mDb.isOpen()) this.open();
			// The numeric id goes straight into the where clause, and the result is true when at
			// least one row was removed.
			if (mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0) {
				result = true;
			}

			mDb.close();
		}
		return result;
	}

	public Cursor fetchAll() {
		Cursor cursor = null;

		if (isR) {
			if(!mDb.isOpen()) this.open();
			// The caller owns the returned cursor, sorted by language. The database is left open
			// so the cursor can still be read.
			cursor = mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_TEXT, KEY_LANGUAGE }, null, null, null, null,
					KEY_LANGUAGE);
		}

		return cursor;
	}
	public String[] fetchAllByLanguage(String language) {
		String[] contents=null;
		Cursor mCursor =null;
		int contentColumn;
		int i = -1;
		
		if (isR) {

			if(!mDb.isOpen()) this.open();
			// Gets distinct rows for one language, bound as a parameter, sorted by language and
			// then by source text.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_TEXT, KEY_LANGUAGE }, KEY_LANGUAGE+"= ?", new String[]{language}, null, null, KEY_LANGUAGE+",source", null);
	
			if (mCursor != null) {
				int count=  mCursor.getCount();
				contents = new String[count];
				contentColumn = mCursor.getColumnIndex(KEY_TEXT);
			    mCursor.moveToFirst();
			   if(mCursor.isFirst()){
				   do{
				   // i starts at -1, so the pre-increment writes index 0 first. With three rows
				   // the texts land in 0, 1 and 2, filling the array sized by getCount.
				   contents[++i]=mCursor.getString(contentColumn);
			       }while(mCursor.moveToNext());
			   }
			}
		mCursor.close();
		mDb.close();
		}
		else
			contents= new String []{}; 
		return contents;
	}

	public Cursor fetch(long rowId) throws SQLException {
		Cursor mCursor = null;
		if (isR) {
			if(!mDb.isOpen()) this.open();
			// The cursor is moved to the matching row. When no row has this id the cursor is empty
			// and has no current row.
			mCursor = mDb.query(true, DATABASE_TABLE, new String[] { KEY_ROWID,
					KEY_TEXT, KEY_LANGUAGE, KEY_COUNT }, KEY_ROWID + "=" + rowId, null,
					null, null, KEY_COUNT, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		}
		return mCursor;
	}

	public boolean update(long rowId) {
		boolean result = false;
		int counter;
		if (isW){
			if(!mDb.isOpen()) this.open();
			Cursor data = this.fetch(rowId);
			int countName = data.getColumnIndex(KEY_COUNT);
			// Reads the current count and writes it back plus one, so for example 4 becomes 5.
			counter = data.getInt(countName);
			data.close();
			ContentValues args = new ContentValues();
			args.put(KEY_COUNT, counter + 1);
	
			if (mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0) {
				result = true;
			}
		}
		return result;
	}

	private boolean isTextInserted(String text, String language) {
		boolean result = false;
		if (isR) {
			if(!mDb.isOpen()) this.open();
			Cursor data = mDb.query(true, DATABASE_TABLE,
					new String[] { KEY_ROWID }, KEY_LANGUAGE + "= ? AND "
							+ KEY_TEXT + "= ?", new String[] { language, text },
					null, null, KEY_COUNT, null);
			// Any matching row, whatever its count, means the pair is already stored.
			if (data.getCount() > 0) {
				result = true;
			}
			data.close();
		}
		return result;
	}

}
