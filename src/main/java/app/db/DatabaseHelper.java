/*
 * Creates the app's SQLite file data.db at schema version 1 with two tables: game_round holds each
 * round's name, duration, grid size and grid data, and used_words holds per-word rows tied to a
 * round only by the game_round_id value. onCreate runs when the file is first made, and onUpgrade
 * leaves existing data untouched.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper (Context context) {
        super(context, "data.db", null, 1);
    }

    @Override
    public void onCreate (SQLiteDatabase db) {
        db.execSQL(
            "CREATE TABLE used_words (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "game_round_id INTEGER," +
                "word_id TEXT," +
                "answer_line_data TEXT," +
                "line_color INTEGER," +
                "mystery TEXT," +
                "reveal_count INTEGER" +
            ")");

        db.execSQL(
            "CREATE TABLE game_round (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "duration INTEGER," +
                "grid_row_count INTEGER," +
                "grid_col_count INTEGER," +
                "grid_data TEXT" +
            ")");
    }

    @Override
    public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {}
}
