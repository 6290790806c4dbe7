/*
 * Creates the local SQLite database through Android's SQLiteOpenHelper, using the name and version
 * from IFCacheConstants. onCreate runs a fixed series of private helpers, each issuing one "create
 * table if not exists" statement. Running that series again on an existing database therefore only
 * adds the tables that are missing. onUpgrade relies on this by simply calling onCreate again.
 */
package com.fr.android.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IFCacheProducer extends SQLiteOpenHelper {

	public IFCacheProducer(Context context) {
		// A null CursorFactory selects the default cursors; raising LAST_DB_VERSION is what makes
		// the framework call onUpgrade on databases that are already installed.
		super(context, IFCacheConstants.DB_NAME, null, IFCacheConstants.LAST_DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order of creation does not matter, because no statement declares foreign keys; rows
		// are linked only through text columns such as entryinfoid.
		create4MapPlotTable(db);
		create4CoverResTable(db);
		
		createCacheServer(db);
		createCacheEntryInfo(db);
		createCacheEntryPageContent(db);
		createCacheEntryChart(db);
		createCacheEntryFormContent(db);
		createCacheEntryFormContentChart(db);
		createCacheEntryFormContentReport(db);
		
		create4TempStorage(db);
		create4WidgetData(db);
	}
	
	/**
	 * Every column is untyped text and there is no key, so nothing stops duplicate rows for the
	 * same server, user and entry.
	 */
	private void create4TempStorage(SQLiteDatabase db){
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_TEMP_DATA  +" ("
				         + "serverurl text, "
				         + "username text, "
						 + "reportlet text, "
						 + "entryid text,"
						 + "title text,"
						 + "errorinfo text, "
						 + "tempdata text)"); 
	}

    /**
     * Column and row are stored as text, so a numeric match on them depends on how callers write
     * the values.
     */
    private void create4WidgetData(SQLiteDatabase db) {
        db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_WIDGET_CONTENT  +" ("
                + "entryinfoid text, "
                + "reportlet text, "
                + "col text, "
                + "row text, "
                + "reportindex text ,"
                + "title text,"
                + "content text)");
    }
	private void create4MapPlotTable(SQLiteDatabase db){
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_MAP_PLOT  +" ("
				         + "mapName text, "
				         + "pathMap text, "
						 + "imageBounds text, "
						 + "versionid text)"); 
	}
	
	private void create4CoverResTable(SQLiteDatabase db){
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_REPORT_COVER  +" ("
				         + "id text, "
						 + "url text,"
						 + "image text)"); 
	}
	
	/**
	 * The autoincrement id gives each stored server its own integer; the entry-info table refers
	 * to servers through a column named serverid, which is declared text.
	 */
	private void createCacheServer(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_SERVER  +" ("
				        + "id integer primary key autoincrement, "
						+ "name text, "
						+ "serverurl text, "
						+ "username text, "
						+ "userpassword text, "
						+ "content text, "
						+ "time text)");
	}
	
	/**
	 * Each row ties an entry to a server id and a username, along with its parameter values and
	 * the values shown for them.
	 */
	private void createCacheEntryInfo(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_ENTRYINFO  +" ("
				        + "id integer primary key autoincrement, "
				        + "serverid text, "
				        + "username text, "
						+ "entryid text, "
						+ "content text, "
						+ "paravalue text, "
						+ "showvalue text)");
	}
	
	/**
	 * pagenumber is declared text, so ORDER BY on this column sorts lexically; for example, "10"
	 * sorts before "2".
	 */
	private void createCacheEntryPageContent(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_PAGE_CONTENT  +" ("
				        + "id integer primary key autoincrement, "
				        + "entryinfoid text, "
						+ "pagenumber  text, "
						+ "content text, "
						+ "time text)");
	}
	
	private void createCacheEntryChart(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_CHART_CONTENT  +" ("
				        + "id integer primary key autoincrement, "
				        + "entryinfoid text, "
						+ "chartid text, "
						+ "chartindex text, "
						+ "content text,"
						+ "parameters text)");
	}
	
	private void createCacheEntryFormContent(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_FORM_CONTENT  +" ("
				        + "id integer primary key autoincrement, "
				        + "entryinfoid text, "
						+ "content text, "
						+ "time text)");
	}
	
	private void createCacheEntryFormContentChart(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_FORM_CHART  +" ("
				        + "id integer primary key autoincrement, "
				        + "entryinfoid text, "
						+ "chartname text, "
						+ "content text, "
						+ "parameters text)");
	}
	
	private void createCacheEntryFormContentReport(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+ IFCacheConstants.TABLE_OFFLINE_FORM_REPORT  +" ("
				        + "id integer primary key autoincrement, "
				        + "entryinfoid text, "
						+ "reportname text, "
						+ "pagenumber  text, "
						+ "content text, "
						+ "parameters text)");
	}
	
	/**
	 * Any version increase re-runs onCreate, which adds only the missing tables and never alters
	 * existing columns; for example, going from 9 to 10 leaves an existing mapplot table
	 * unchanged.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if(oldVersion < newVersion){
			onCreate(db);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		if(oldVersion < newVersion){
			super.onDowngrade(db, oldVersion, newVersion);
		}
	}
}
