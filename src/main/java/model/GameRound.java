/*
 * One word-search game as kept in data.db: its name, the time played in seconds, the grid's size
 * and letters, and the words placed in it. The letters are kept as text, one line per grid row.
 */
package model;

import java.util.List;

public class GameRound {

    private int id;
    private String name;
    private int duration;
    private int gridRowCount;
    private int gridColCount;
    /**
     * Holds the letters as text, with rows joined by '\n' and no trailing newline. getGrid and
     * setGrid convert between this text and a char array.
     */
    private String gridData;
    private List<UsedWord> usedWords;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGridRowCount() {
        return gridRowCount;
    }

    public void setGridRowCount(int gridRowCount) {
        this.gridRowCount = gridRowCount;
    }

    public int getGridColCount() {
        return gridColCount;
    }

    public void setGridColCount(int gridColCount) {
        this.gridColCount = gridColCount;
    }

    public String getGridData() {
        return gridData;
    }

    public void setGridData(String gridData) {
        this.gridData = gridData;
    }

    public List<UsedWord> getUsedWords() {
        return usedWords;
    }

    public void setUsedWords(List<UsedWord> usedWords) {
        this.usedWords = usedWords;
    }

    /**
     * Builds a new array on every call, so changes to the result do not reach gridData. For
     * example, "AB\nCD" gives {{'A','B'},{'C','D'}}. String.split drops trailing empty strings, so
     * empty rows at the end disappear.
     */
    public char[][] getGrid() {
        String[] rows = gridData.split("\n");
        char[][] letters = new char[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            letters[i] = rows[i].toCharArray();
        }
        return letters;
    }

    /**
     * Adds '\n' only before the second and later rows. The column count comes from the first row
     * alone, so the rows are expected to be the same length. An array with no rows fails at
     * letters[0].
     */
    public void setGrid(char[][] letters) {
        StringBuilder data = new StringBuilder();
        for (char[] row : letters) {
            if (data.length() > 0) data.append('\n');
            data.append(row);
        }
        gridRowCount = letters.length;
        gridColCount = letters[0].length;
        gridData = data.toString();
    }

    /**
     * usedWords must be set before this is called, or the loop throws a NullPointerException.
     */
    public int getAnsweredCount() {
        int count = 0;
        for (UsedWord usedWord : usedWords) {
            if (usedWord.isAnswered()) count++;
        }
        return count;
    }

    /**
     * With no used words, 0 equals 0, so a round without words counts as complete.
     */
    public boolean isComplete() {
        return getAnsweredCount() == usedWords.size();
    }
}
