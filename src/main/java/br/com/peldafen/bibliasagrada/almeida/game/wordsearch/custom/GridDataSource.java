/*
 * The letters a LetterBoard shows. Subclasses tell the grid's size and each letter, and notify
 * their observers when the letters change.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom;

import java.util.Observable;

public abstract class GridDataSource extends Observable {

    public abstract int getColCount();

    public abstract int getRowCount();

    public abstract char getLetter(int row, int col);
}
