/*
 * Keeps one shared SQLite connection to a favourites table, stored in a directory on external
 * storage, and offers insert, delete and query helpers that work on maps keyed by column name.
 * getInstance creates and opens the instance on its first call and reopens it later if close was
 * called in between. open builds the file path from a cache id and a string resource and creates
 * the table if it is missing. The data methods only touch the database when the table name matches
 * the favourites table, ignoring case, and queries come back as lists of maps whose values are
 * column strings.
 */
package com.renmerix.mobile.android.expressway.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.renmerix.core.io.CacheObj;
import com.renmerix.core.io.UtilFileObject;
import com.renmerix.mobile.android.expressway.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabasePoolAdapter{
	private static final int DATABASE_VERSION = 7;
		
	public static final String KEY_TBL_FAV_ID = "id";
	
	public static final String KEY_TBL_FAV_A_ID = "a_id";
	public static final String KEY_TBL_FAV_A_NAME_EN = "a_name_en";
	public static final String KEY_TBL_FAV_A_NAME_TH = "a_name_th";
	public static final String KEY_TBL_FAV_A_LAT = "a_lat";
	public static final String KEY_TBL_FAV_A_LNG = "a_lng";
	
	public static final String KEY_TBL_FAV_B_ID = "b_id";	
	public static final String KEY_TBL_FAV_B_NAME_EN = "b_name_en";
	public static final String KEY_TBL_FAV_B_NAME_TH = "b_name_th";	
	public static final String KEY_TBL_FAV_B_LAT = "b_lat";
	public static final String KEY_TBL_FAV_B_LNG = "b_lng";		
	
	//Order By	
	public static final String ORDER_BY_ASC = "ASC";
	public static final String ORDER_BY_DESC = "DESC";

	//Table Name
	public static final String TABLE_FAV_NAME = "tbl_favorite";	

	private final Context ctx;
	/**
	 * The single adapter handed out by getInstance; it is static, so every caller shares one
	 * connection.
	 */
	private static DatabasePoolAdapter instance;
	private CacheObj cache = null;
	private String fObject_config_path = "";
	private SQLiteDatabase sqlconnection = null;
	private String DATABASE_LOCATION = "";

	public DatabasePoolAdapter(Context ctx){
		this.ctx = ctx;
	}
	
	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored,
	 * even when the connection has to be reopened.
	 */
	public static DatabasePoolAdapter getInstance(Context ctx) {
		if (instance == null) {
			instance = new DatabasePoolAdapter(ctx);
			instance.open();
		}else{
			if (!instance.isOpen()) instance.open();
		}
		
		return instance;
	}
	
	/**
	 * Closes the connection but keeps the instance, so the next getInstance call sees isOpen()
	 * false and reopens it.
	 */
	public void close() {
		sqlconnection.close();
	}

	/**
	 * The path is the external storage root, then "/" and the cache id, then a separator and the
	 * database name; chkDir runs first so the directory exists before openOrCreateDatabase creates
	 * the file there.
	 */
	private DatabasePoolAdapter open() throws SQLException {
		cache = new CacheObj(ctx, ctx.getString(R.string.cache_name));
		fObject_config_path = Environment.getExternalStorageDirectory()+"/"+cache.getcacheId();
		UtilFileObject.chkDir(fObject_config_path);
		DATABASE_LOCATION = fObject_config_path+File.separator+ctx.getString(R.string.database_name);
		
		sqlconnection = SQLiteDatabase.openOrCreateDatabase(new File(DATABASE_LOCATION), null);	
		// IF NOT EXISTS makes each reopen harmless; the primary key spans id, a_id and b_id, so
		// one id may appear in several rows with different endpoint pairs.
		sqlconnection.execSQL( 
		"CREATE TABLE IF NOT EXISTS "+TABLE_FAV_NAME+" ("+
		KEY_TBL_FAV_ID+" varchar(20),"+
		KEY_TBL_FAV_A_ID+" varchar(3),"+KEY_TBL_FAV_A_NAME_EN+" text,"+KEY_TBL_FAV_A_NAME_TH+" text,"+KEY_TBL_FAV_A_LAT+" text,"+KEY_TBL_FAV_A_LNG+" text,"+
		KEY_TBL_FAV_B_ID+" varchar(3),"+KEY_TBL_FAV_B_NAME_EN+" text,"+KEY_TBL_FAV_B_NAME_TH+" text,"+KEY_TBL_FAV_B_LAT+" text,"+KEY_TBL_FAV_B_LNG+" text, "+
		
		" PRIMARY KEY ("+KEY_TBL_FAV_ID+", "+KEY_TBL_FAV_A_ID+", "+KEY_TBL_FAV_B_ID+")"+
		"); ");	
				
		return this;
	}
	
	public boolean isOpen() {
		return sqlconnection.isOpen();
	}
	
	/**
	 * Each value goes through String.valueOf, so a key missing from the map is stored as the text
	 * "null" rather than SQL NULL.
	 */
	public boolean insert(String table_name, HashMap<String, Object> value) {
		boolean b = false;
		ContentValues initialValues = new ContentValues();
		if (table_name.equalsIgnoreCase(TABLE_FAV_NAME)){
			initialValues.put(KEY_TBL_FAV_ID, String.valueOf(value.get(KEY_TBL_FAV_ID)));
			initialValues.put(KEY_TBL_FAV_A_ID, String.valueOf(value.get(KEY_TBL_FAV_A_ID)));			
			initialValues.put(KEY_TBL_FAV_A_NAME_EN, String.valueOf(value.get(KEY_TBL_FAV_A_NAME_EN)));
			initialValues.put(KEY_TBL_FAV_A_NAME_TH, String.valueOf(value.get(KEY_TBL_FAV_A_NAME_TH)));
			initialValues.put(KEY_TBL_FAV_A_LAT, String.valueOf(value.get(KEY_TBL_FAV_A_LAT)));
			initialValues.put(KEY_TBL_FAV_A_LNG, String.valueOf(value.get(KEY_TBL_FAV_A_LNG)));

			initialValues.put(KEY_TBL_FAV_B_ID, String.valueOf(value.get(KEY_TBL_FAV_B_ID)));			
			initialValues.put(KEY_TBL_FAV_B_NAME_EN, String.valueOf(value.get(KEY_TBL_FAV_B_NAME_EN)));
			initialValues.put(KEY_TBL_FAV_B_NAME_TH, String.valueOf(value.get(KEY_TBL_FAV_B_NAME_TH)));
			initialValues.put(KEY_TBL_FAV_B_LAT, String.valueOf(value.get(KEY_TBL_FAV_B_LAT)));
			initialValues.put(KEY_TBL_FAV_B_LNG, String.valueOf(value.get(KEY_TBL_FAV_B_LNG)));

			// SQLiteDatabase.insert returns -1 when the row is rejected, for example on a
			// duplicate primary key, so true means a new row id above zero was produced.
			if (sqlconnection.insert(TABLE_FAV_NAME, null, initialValues) > 0) b = true;
		}
		
		return b;
	}
	
	/**
	 * A non-null id removes every row with that id, across all endpoint pairs; a null id empties
	 * the table. Returns true only when at least one row was removed.
	 */
	public boolean delete(String table_name, String id) {
		boolean b = false;
		if (id != null) {
			if (table_name.equalsIgnoreCase(TABLE_FAV_NAME)) {
				if (sqlconnection.delete(TABLE_FAV_NAME, KEY_TBL_FAV_ID+"=?", new String[] { id }) > 0) b = true; else b = false;
			}
		}else{
			// DELETE ALL
			if (table_name.equalsIgnoreCase(TABLE_FAV_NAME)) {
				if (sqlconnection.delete(TABLE_FAV_NAME, null, null) > 0) b = true; else b = false;
			}
		}
		
		return b;
	}
	
	/**
	 * The argument is used as the whole WHERE clause text with no bound arguments, and null
	 * deletes all rows.
	 */
	public boolean deleteWithwhereArgs(String table_name, String whereArgs) {
		boolean b = false;
		if (table_name.equalsIgnoreCase(TABLE_FAV_NAME)) {
			if (sqlconnection.delete(TABLE_FAV_NAME, whereArgs, null) > 0) b = true;
		}
		
		return b;
	}

	/**
	 * With no filter, it selects the eleven named columns, sorted by orderBy; with a filter, it
	 * runs a raw SELECT * using whereArgs as the clause text and ignores orderBy.
	 */
	public List<HashMap<String, Object>> selectforList(String table_name, String whereArgs, String orderBy) {
		Cursor c = null;
		if (whereArgs == null) {
			if (table_name.equalsIgnoreCase(TABLE_FAV_NAME)) {
				c = sqlconnection.query(table_name, new String[] { 
						KEY_TBL_FAV_ID, 
						
						KEY_TBL_FAV_A_ID, KEY_TBL_FAV_A_NAME_EN, KEY_TBL_FAV_A_NAME_TH, KEY_TBL_FAV_A_LAT, KEY_TBL_FAV_A_LNG,
						KEY_TBL_FAV_B_ID, KEY_TBL_FAV_B_NAME_EN, KEY_TBL_FAV_B_NAME_TH, KEY_TBL_FAV_B_LAT, KEY_TBL_FAV_B_LNG,
				}, null, null, null, null, orderBy);			
			}
		}else{
			String sql = "SELECT * FROM "+table_name+" WHERE "+whereArgs;
			c = sqlconnection.rawQuery(sql, null);
		}
		List<HashMap<String, Object>> result = convertCursor2List(c);
		c.close();
		// convertCursor2List returns null only for a null cursor, so callers always receive a
		// list.
		if(result == null) result = new ArrayList<HashMap<String, Object>>();

		return result;
	}
		
	/**
	 * Every column is read with getString, so latitude and longitude come back as strings; a
	 * cursor with no rows yields an empty list.
	 */
	private List<HashMap<String, Object>> convertCursor2List(Cursor c) {
		List<HashMap<String, Object>> result = null;
			
		if (c != null) {
			result = new ArrayList<HashMap<String, Object>>();
			if(c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String[] columnName = c.getColumnNames();
					HashMap<String, Object> hm = new HashMap<String, Object>(); 
					for (int j = 0; j < columnName.length; j++) {
						hm.put(columnName[j], c.getString(c.getColumnIndexOrThrow(columnName[j])));
					}
					result.add(hm);			
					c.moveToNext();	
				}
			}
		}
		
		return result;
	} 

}
