/*
 * Exposes the single SQLite table SHOPCART_LOCAL through a content provider. The static UriMatcher
 * maps each incoming URI to a code from Tables.TableShopCart, and insert, query, update and delete
 * each accept only the whole-table URI, throwing IllegalArgumentException for anything else. Each
 * data call fetches the database from the inner DBHelper into mDB. DBHelper creates the table on
 * first open, and drops and recreates it when the version changes.
 */
package com.soldelio.showcase.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.soldelio.showcase.provider.Tables.TableShopCart;

public class DBProvider extends ContentProvider {
  	
  	private final String DB_NAME = "com.showcase.saas.db";
  	/**
  	 * Raising this value makes DBHelper.onUpgrade drop and recreate the table, which discards
  	 * every stored row.
  	 */
  	private final int DB_VERSION = 0x01;
  	private final String SQL_DROP_TABLE_PRIFIX = "DROP TABLE IF EXISTS ";
  	
  	private static final String BASE_URI = "content://";
  	private static final String AUTHORITIES = "com.showcase.saas.provider";
  	public static final String MY_BASE_URI = BASE_URI + AUTHORITIES;

  	private SQLiteDatabase mDB;
  	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  	private DBHelper mHelper;
  	private SQLiteQueryBuilder mQueryBuilder;

  	static {
  		mUriMatcher.addURI(AUTHORITIES, TableShopCart.TABLE_NAME, TableShopCart.SHOPCART);
  		// "#" matches only a numeric last segment, so "SHOPCART_LOCAL/12" maps to SHOPCART_ID
  		// and "SHOPCART_LOCAL/abc" yields NO_MATCH.
  		mUriMatcher.addURI(AUTHORITIES, TableShopCart.TABLE_NAME + "/#", TableShopCart.SHOPCART_ID);
  	}

  	@Override
  	public boolean onCreate() {
  		// Only constructs the helper; SQLiteOpenHelper opens or creates the database file lazily
  		// on the first getReadableDatabase or getWritableDatabase call, so schema errors surface
  		// in the data methods, not here.
  		mHelper = new DBHelper(getContext(), DB_NAME, null, DB_VERSION);

  		if (null == mHelper) {
  			return false;
  		}
  		return true;
  	}

  	@Override
  	public String getType(Uri uri) {

  		String s = null;
  		// A URI that matches neither entry falls through both cases and yields null.
  		switch (mUriMatcher.match(uri)) {
  		case TableShopCart.SHOPCART:
  			s = TableShopCart.CONTENT_TYPE;
  			break;
  		case TableShopCart.SHOPCART_ID:
  			s = TableShopCart.CONTENT_ITME_TYPE;
  			break;
  		}

  		return s;
  	}

  	@Override
  	public int delete(Uri uri, String selection, String[] selectionArgs) {
  		String table = "";

  		// Only the whole-table URI is accepted, and an id URI such as SHOPCART_LOCAL/3 throws, so
  		// rows are chosen by selection alone; a null selection deletes every row.
  		if (mUriMatcher.match(uri) == TableShopCart.SHOPCART) {
  			table = TableShopCart.TABLE_NAME;
  		}
  		
		if (mUriMatcher.match(uri) != TableShopCart.SHOPCART) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

  		mDB = mHelper.getWritableDatabase();

  		return mDB.delete(table, selection, selectionArgs);
  	}

  	@Override
  	public Uri insert(Uri uri, ContentValues values) {
  		long rowId;
  		Uri insertedUri;

  		String table;

  		switch (mUriMatcher.match(uri)) {
  		case TableShopCart.SHOPCART:
  			table = TableShopCart.TABLE_NAME;
  			break;
  		default:
  			throw new IllegalArgumentException("Unknown URI " + uri);
  		}

  		mDB = mHelper.getWritableDatabase();

  		rowId = mDB.insert(table, "", values);

  		if (rowId > 0) {
  			insertedUri = ContentUris.appendId(uri.buildUpon(), rowId).build();

  			getContext().getContentResolver().notifyChange(insertedUri, null);

  			return insertedUri;
  		}

  		throw new SQLException("Failed to insert row into" + uri);
  	}

  	@Override
  	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

  		Cursor cur;
  		String table;

  		switch (mUriMatcher.match(uri)) {
  		case TableShopCart.SHOPCART:
  			table = TableShopCart.TABLE_NAME;
  			break;
  		default:
  			throw new IllegalArgumentException("Unknown URI " + uri);
  		}

  		mQueryBuilder = new SQLiteQueryBuilder();
  		mQueryBuilder.setTables(table);

  		mDB = mHelper.getReadableDatabase();

		cur = mQueryBuilder.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);

		// Registers the request URI on the cursor so its holders are told when that URI is
		// notified of a change.
		cur.setNotificationUri(getContext().getContentResolver(), uri);

  		return cur;
  	}

  	@Override
  	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

  		String table;

  		switch (mUriMatcher.match(uri)) {
  		case TableShopCart.SHOPCART:
  			table = TableShopCart.TABLE_NAME;
  			break;
  		default:
  			throw new IllegalArgumentException("Unknown URI " + uri);
  		}

  		mDB = mHelper.getWritableDatabase();

  		// Returns the number of rows changed; values are applied to every row that selection
  		// matches.
  		return mDB.update(table, values, selection, selectionArgs);
  	}

  	private class DBHelper extends SQLiteOpenHelper {

  		public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
  			super(context, name, factory, version);
  		}

  		@Override
  		public void onCreate(SQLiteDatabase db) {
  			db.execSQL(TableShopCart.SQL_CREATE_TABLE);
  		}

  		@Override
  		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  			// Drops before recreating because the CREATE statement has no IF NOT EXISTS and would
  			// fail on the existing table.
  			db.execSQL(SQL_DROP_TABLE_PRIFIX + TableShopCart.TABLE_NAME);
  			db.execSQL(TableShopCart.SQL_CREATE_TABLE);
  		}
  	}
}
