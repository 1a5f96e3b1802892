/*
 * The letters of a puzzle, rows as the outer index. Cells start empty ('\0') until words and
 * filler letters are written into the array.
 */
package model;

public class PuzzleGrid {

    private final char[][] array;

    public PuzzleGrid(int width, int height) {
        array = new char[height][width];
    }

    public char[][] getArray() {
        return array;
    }
}
