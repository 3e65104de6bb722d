/*
 * Creates and opens the app's SQLite file qv_database.db3 at schema version 1. The first time the
 * file is created, onCreate builds five tables by running createStatements in array order.
 */
package app.property;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Only search_historic uses IF NOT EXISTS; the others would fail on an existing table, which
	 * cannot happen because onCreate runs only for a new file. property_holder is keyed on the
	 * pair (_id, type), so one id can appear once per type.
	 */
	static final private String[] createStatements = new String[] {
		"CREATE TABLE school (_id LONG PRIMARY KEY, SchoolDetailId INTEGER, Address2 TEXT, Address3 TEXT, Address4 TEXT, Authority TEXT, Decile INTEGER, Description TEXT, " + 
		"FormattedSchoolAddress TEXT, PlaceID INTEGER, PlaceMatch TEXT, Latitude REAL, Longitude REAL, PostCode TEXT, SchoolType TEXT, StreetAddress TEXT)",
		"CREATE TABLE purchase (_id INTEGER PRIMARY KEY AUTOINCREMENT, product_sku TEXT NOT NULL, property_id LONG NOT NULL, consumed INTEGER NOT NULL," +
		" payload TEXT NOT NULL, checksum TEXT NOT NULL, date DATETIME DEFAULT CURRENT_TIMESTAMP)",
		"CREATE TABLE property_holder (_id LONG, type CHAR NOT NULL, date DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (_id, type))",
		"CREATE TABLE property_type (_id LONG PRIMARY KEY, description TEXT NOT NULL)",
		"CREATE TABLE IF NOT EXISTS search_historic (_id INTEGER PRIMARY KEY AUTOINCREMENT, query TEXT NOT NULL, count INTEGER NOT NULL DEFAULT 0, date DATETIME DEFAULT CURRENT_TIMESTAMP);"
	};
	
	public DatabaseHelper(Context context) {
		super(context, "qv_database.db3", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
    	for (String statement : createStatements) {
    		db.execSQL(statement);
    	}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
