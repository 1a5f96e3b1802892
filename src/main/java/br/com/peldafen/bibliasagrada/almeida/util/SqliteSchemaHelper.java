/*
 * Inspects and extends an SQLite schema at run time. hasColumn and tableExists report structure as
 * booleans, and addColumn and createCatholicBooksTable run DDL. Each method catches SQLite errors,
 * so a failed check reads as false and a failed change returns without notice. A caller can pair a
 * check with a change, for example adding a column only after hasColumn returns false.
 */
package br.com.peldafen.bibliasagrada.almeida.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class SqliteSchemaHelper {
	
	/**
	 * To test if a column exist
	 */
	public static boolean hasColumn(SQLiteDatabase sqliteDB, String tableName, String column) {
		Cursor cursor = null;
		
		try {
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names, so
			// the column can be looked up without reading any data.
			String query = "SELECT * FROM " + tableName + " LIMIT 0";
			cursor = sqliteDB.rawQuery(query, null);
			
			if(cursor != null) {
				// getColumnIndex returns -1 when the name is absent. A missing table raises
				// SQLiteException instead, which also ends in false.
				int columnIndex = cursor.getColumnIndex(column);
				
				if(columnIndex != -1) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		} 
		catch (SQLiteException e) {
			return false;
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Test if table exists
	 */
	public static boolean tableExists(SQLiteDatabase sqliteDB, String tableName) {
		Cursor cursor = null;
		
		try  {
			// sqlite_master has one row per schema object, and a table's indexes and triggers
			// share its tbl_name. DISTINCT collapses these to one row, so any count above zero
			// means something is recorded under that name.
			String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
			cursor = sqliteDB.rawQuery(query, new String[] { tableName });
			
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					return true;
				}
				
				return false;
			}
			else {
				return false;
			}
		}
		catch(SQLiteException e) {
			return false;
		}
		finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * To add a new column
	 */
	public static void addColumn(SQLiteDatabase sqliteDB, String tableName, String columnName, String columnType, String defaultValue) {
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("ALTER TABLE ").append(tableName);
			sb.append(" ADD COLUMN ").append(columnName).append(" ");
			sb.append(columnType);
			
			// A null defaultValue leaves out the DEFAULT clause. The value is appended exactly as
			// given, so a text default must arrive already quoted: "'x'" yields DEFAULT 'x'.
			if (defaultValue != null) {
                sb.append(" DEFAULT ").append(defaultValue);
            }
			
			sqliteDB.execSQL(sb.toString());
		}
		catch(SQLiteException e) {
			return;
		}
	}
	
	/**
	 * To create a Table of catholic books
	 */
	public static void createCatholicBooksTable(SQLiteDatabase sqliteDB) {
		try {
			StringBuilder sb = new StringBuilder();
			// IF NOT EXISTS lets the call repeat without error. The table holds id, titulo, sigla
			// and Testamento, with id as the primary key.
			sb.append("CREATE TABLE IF NOT EXISTS '");
			sb.append("livro_catolico'");
			sb.append(" ('id' INTEGER NOT NULL DEFAULT (null),");
			sb.append(" 'titulo' VARCHAR,");
			sb.append(" 'sigla' VARCHAR,");
			sb.append(" 'Testamento' TEXT,");
			sb.append(" PRIMARY KEY('id')");
			sb.append(")");
			
			sqliteDB.execSQL(sb.toString());
		}
		catch(Exception e) {
			return;
		}
	}
	
}
