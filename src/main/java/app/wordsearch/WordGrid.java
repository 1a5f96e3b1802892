/*
 * Serves letters from a char[][] to GridDataSource, with rows as the outer index; setGrid swaps
 * the array and notifies observers only when given a different, non-null one.
 */
package app.wordsearch;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.GridDataSource;

public class WordGrid extends GridDataSource {

	private char[][] grid;

	public WordGrid(char[][] grid) {
		this.grid = grid;
	}

	@Override
	public int getColCount() {
		// Column count comes from row 0, so an empty grid throws here.
		return grid[0].length;
	}

	@Override
	public char getLetter(int row, int col) {
		return grid[row][col];
	}

	@Override
	public int getRowCount() {
		return grid.length;
	}

	public void setGrid(char[][] grid) {

		if (grid == null || grid == this.grid) return;

		this.grid = grid;

		setChanged();
		notifyObservers();
	}
}
