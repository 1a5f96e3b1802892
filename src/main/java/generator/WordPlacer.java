/*
 * Writes words into a grid of letters along straight lines (across, down, diagonal, forwards or
 * backwards), crossing only where the letters agree, then fills the empty cells with random
 * letters. A word that finds no room after a number of random tries is left out.
 */
package generator;

import commons.Util;

import java.util.ArrayList;
import java.util.List;

public class WordPlacer {

    private static final int[][] DIRECTIONS = {
            {0, 1}, {1, 0}, {1, 1}, {-1, 1}, {0, -1}, {-1, 0}, {-1, -1}, {1, -1}};
    private static final int TRIES = 200;
    private static final String FILLER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private boolean fits(String word, char[][] grid, int row, int col, int[] dir) {
        for (int i = 0; i < word.length(); i++) {
            int r = row + dir[0] * i;
            int c = col + dir[1] * i;
            if (r < 0 || c < 0 || r >= grid.length || c >= grid[r].length) return false;
            if (grid[r][c] != 0 && grid[r][c] != word.charAt(i)) return false;
        }
        return true;
    }

    private boolean place(String word, char[][] grid) {
        for (int t = 0; t < TRIES; t++) {
            int[] dir = DIRECTIONS[Util.randomInt(0, DIRECTIONS.length - 1)];
            int row = Util.randomInt(0, grid.length - 1);
            int col = Util.randomInt(0, grid[0].length - 1);
            if (fits(word, grid, row, col, dir)) {
                for (int i = 0; i < word.length(); i++) {
                    grid[row + dir[0] * i][col + dir[1] * i] = word.charAt(i);
                }
                return true;
            }
        }
        return false;
    }

    /** Returns the words that were written into the grid, in the given order. */
    public List placeWords(List words, char[][] grid) {
        List placed = new ArrayList();
        for (Object word : words) {
            if (place((String) word, grid)) placed.add(word);
        }
        for (char[] row : grid) {
            for (int c = 0; c < row.length; c++) {
                if (row[c] == 0) row[c] = FILLER.charAt(Util.randomInt(0, FILLER.length() - 1));
            }
        }
        return placed;
    }
}
