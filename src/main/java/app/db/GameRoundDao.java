/*
 * Stores and reads game rounds and their used words through the shared DatabaseHelper to serve the
 * GameRoundRepository calls. Summaries come from one SQL query built by buildSummaryQuery and
 * mapped by column position in readSummary. Full detail reads the game_round row, then
 * readUsedWords fetches its child rows. Writes keep the two tables linked by hand: insertGameRound
 * gives each used word the new round id, and deleteGameRound and clearAll touch both tables.
 * Callbacks are invoked directly, before each method returns.
 */
package app.db;

import repository.GameRoundRepository;

import model.GameRound;

import entity.GameRoundSummary;
import model.UsedWord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class GameRoundDao implements GameRoundRepository {
  private DatabaseHelper helper;

  public GameRoundDao (DatabaseHelper helper) {
    this.helper = helper;
  }

  /**
   * Maps the current cursor row by position, so the order must match the SELECT list in
   * buildSummaryQuery: id, name, duration, rows, columns, used-word count.
   */
  private GameRoundSummary readSummary (Cursor cursor) {
    GameRoundSummary summary = new GameRoundSummary();
    summary.setId(cursor.getInt(0));
    summary.setName(cursor.getString(1));
    summary.setDuration(cursor.getInt(2));
    summary.setGridRowCount(cursor.getInt(3));
    summary.setGridColCount(cursor.getInt(4));
    summary.setUsedWordCount(cursor.getInt(5));
    return summary;
  }

  /**
   * A positive id selects one round and counts its words with the id written in; zero or a
   * negative id lists every round, highest id first, counting through a subquery on
   * game_round._id. For id 7 the query is SELECT
   * _id,name,duration,grid_row_count,grid_col_count,(SELECT COUNT(*) FROM used_words WHERE
   * game_round_id=7) FROM game_round WHERE _id=7.
   */
  private String buildSummaryQuery (int gameRoundId) {
    String where = gameRoundId > 0
        ? " WHERE _id=" + gameRoundId
        : " ORDER BY _id DESC";
    // 5) Number of used words.
    String usedWordCount = gameRoundId > 0
        ? "(SELECT COUNT(*) FROM used_words WHERE game_round_id=" + gameRoundId + ")"
        : "(SELECT COUNT(*) FROM used_words WHERE game_round_id=game_round._id)";
    return "SELECT _id,name,duration,grid_row_count,grid_col_count,"
        + usedWordCount + " FROM game_round" + where;
  }

  /**
   * Returns the round's used_words rows in the order the query yields them, or an empty list when
   * none match.
   */
  private List readUsedWords (int gameRoundId) {
    SQLiteDatabase db = this.helper.getReadableDatabase();

    Cursor cursor = db.query("used_words",
        new String[]{"_id", "word_id", "answer_line_data", "line_color", "mystery", "reveal_count"},
        "game_round_id=?", new String[]{String.valueOf(gameRoundId)},
        null, null, null);

    List usedWords = new ArrayList();

    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        int id = cursor.getInt(0);
        String wordId = cursor.getString(1);
        String answerLineData = cursor.getString(2);
        int lineColor = cursor.getInt(3);
        UsedWord.AnswerLine answerLine = null;
        // A null answer_line_data marks an unanswered word: it keeps a null answer line and its
        // line_color is ignored.
        if (answerLineData != null) {
          answerLine = new UsedWord.AnswerLine();
          answerLine.parse(answerLineData);
          answerLine.color = lineColor;
        }

        UsedWord usedWord = new UsedWord();
        usedWord.setId(id);
        usedWord.setWordId(wordId);
        usedWord.setAnswered(answerLineData != null);
        usedWord.setAnswerLine(answerLine);
        // mystery is stored as text; Boolean.valueOf gives true only for "true" in any case, so
        // "false" or null read as false.
        usedWord.setMystery(Boolean.valueOf(cursor.getString(4)));
        usedWord.setRevealCount(cursor.getInt(5));

        usedWords.add(usedWord);

        cursor.moveToNext();
      }
    }
    cursor.close();

    return usedWords;
  }

  @Override
  public void loadSummary (int gameRoundId, LoadCallback callback) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    Cursor cursor = db.rawQuery(buildSummaryQuery(gameRoundId), null);
    // The callback runs only when a row exists; an unknown id leaves it uncalled.
    if (cursor.moveToFirst()) {
      callback.onSummaryLoaded(readSummary(cursor));
    }
    cursor.close();
  }

  @Override
  public void updateUsedWord (UsedWord usedWord) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    // The word must already carry an answer line; its text and color replace those columns on the
    // row with the word's _id.
    values.put("answer_line_data", usedWord.getAnswerLine().toString());
    values.put("line_color", usedWord.getAnswerLine().color);
    db.update(
        "used_words",
        values,
        "_id=?", new String[]{String.valueOf(usedWord.getId())});
  }

  @Override
  public void listSummaries (ListCallback callback) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    List gameRounds = new ArrayList();

    // Passing -1 takes the list branch of buildSummaryQuery, so rows arrive with the highest id
    // first, each with its own word count.
    Cursor cursor = db.rawQuery(
        buildSummaryQuery(-1), null);
    if (cursor.moveToFirst()) {
      while (!cursor.isAfterLast()) {
        gameRounds.add(readSummary(cursor));
        cursor.moveToNext();
      }
    }
    cursor.close();

    // Always called, with an empty list when there are no rounds.
    callback.onSummariesLoaded(gameRounds);
  }

  @Override
  public void deleteGameRound (int gameRoundId) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    String[] whereArgs = new String[]{String.valueOf(gameRoundId)};

    // Both deletes share one id argument; the second removes the round's child rows, which the
    // schema does not remove on its own.
    db.delete("game_round", "_id=?", whereArgs);
    db.delete("used_words", "game_round_id=?", whereArgs);
  }

  @Override
  public long insertGameRound (GameRound gameRound) {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("name",          gameRound.getName());
    values.put("duration",      gameRound.getDuration());
    values.put("grid_row_count", gameRound.getGridRowCount());
    values.put("grid_col_count", gameRound.getGridColCount());
    values.put("grid_data",     gameRound.getGridData());

    // SQLiteDatabase.insert returns the new row id, or -1 on failure; that value becomes the
    // round's id and each child row's game_round_id.
    long time = db.insert("game_round", "null", values);
    gameRound.setId((int) time);

    for (UsedWord usedWord : gameRound.getUsedWords()) {
      // Clearing per word stops answer_line_data and line_color of an earlier answered word from
      // carrying over to a later unanswered one.
      values.clear();

      values.put("game_round_id", time);
      values.put("word_id",       usedWord.getWordId());
      // Written as "true" or "false" text, the form readUsedWords parses back.
      values.put("mystery",       usedWord.isMystery() ? "true" : "false");
      values.put("reveal_count",  usedWord.getRevealCount());

      if (usedWord.getAnswerLine() != null) {
        values.put("answer_line_data",  usedWord.getAnswerLine().toString());
        values.put("line_color",        usedWord.getAnswerLine().color);
      }

      usedWord.setId(
        (int) db.insert("used_words", "null", values));
    }

    return time;
  }

  @Override
  public void loadGameRoundDetail (int gameRoundId, DetailCallback callback) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    GameRound gameRound = null;
    Cursor cursor = db.query(
        "game_round",
        new String[]{
            "_id", "name", "duration",
            "grid_row_count", "grid_col_count", "grid_data"},
        "_id=?",
        new String[]{String.valueOf(gameRoundId)},
        null, null, null);

    if (cursor.moveToFirst()) {
      gameRound = new GameRound();
      gameRound.setId(cursor.getInt(0));
      gameRound.setName(cursor.getString(1));
      gameRound.setDuration(cursor.getInt(2));
      gameRound.setGridRowCount(cursor.getInt(3));
      gameRound.setGridColCount(cursor.getInt(4));
      gameRound.setGridData(cursor.getString(5));
      // Child rows are read with a second query on the same id.
      gameRound.setUsedWords(readUsedWords(gameRoundId));
    }
    cursor.close();

    // Called even when no row matched, then with a null round.
    callback.onGameRoundLoaded(gameRound);
  }

  @Override
  public void updateDuration (int gameRoundId, int duration) {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    ContentValues values = new ContentValues();
    values.put("duration", duration);
    db.update("game_round",
        values,
        "_id=?", new String[]{String.valueOf(gameRoundId)});
  }

  @Override
  public void clearAll () {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    // Empties both tables; SQLite keeps AUTOINCREMENT counters, so later ids do not restart from
    // 1.
    db.delete("game_round", null, null);
    db.delete("used_words", null, null);
  }
}
