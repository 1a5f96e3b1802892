/*
 * SQLiteException subtype with an optional message; code catching SQLiteException also catches it,
 * and it adds no behaviour.
 */
package br.com.peldafen.bibliasagrada.almeida.repository;

import android.database.sqlite.SQLiteException;

public class SQLiteAssetHelper$SQLiteAssetException extends SQLiteException {
  public SQLiteAssetHelper$SQLiteAssetException() {}
  
  public SQLiteAssetHelper$SQLiteAssetException(String error) {
    super(error);
  }
}
