/*
 * A line of the game history: a game's id, name, time played in seconds, grid size and number
 * of words.
 */
package entity;

/**
 * A plain holder with no validation or defaults: fields stay 0, and the name stays null, until
 * their setters run.
 */
public class GameRoundSummary {

    private int id;
    private String name;
    private int duration;
    /**
     * Rows and columns are kept apart, so a non-square grid, say 10 rows by 12 columns, reports
     * both sides.
     */
    private int gridRowCount;
    private int gridColCount;
    /**
     * A count of words, not a list of them.
     */
    private int usedWordCount;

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

    public int getUsedWordCount() {
        return usedWordCount;
    }

    public void setUsedWordCount(int usedWordCount) {
        this.usedWordCount = usedWordCount;
    }
}
