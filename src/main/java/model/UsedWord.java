/*
 * A word placed in a game's grid. The word's text is also its id in data.db (used_words.word_id).
 * Once found, it holds the line of cells it was found along, with that line's colour.
 */
package model;

public class UsedWord {

    /**
     * A straight line of grid cells, from a start cell to an end cell. It is kept in data.db as
     * the text "startRow,startCol,endRow,endCol"; the colour is stored apart.
     */
    public static class AnswerLine {
        public int startRow;
        public int startCol;
        public int endRow;
        public int endCol;
        public int color;

        public void parse(String data) {
            String[] parts = data.split(",");
            startRow = Integer.parseInt(parts[0]);
            startCol = Integer.parseInt(parts[1]);
            endRow = Integer.parseInt(parts[2]);
            endCol = Integer.parseInt(parts[3]);
        }

        @Override
        public String toString() {
            return startRow + "," + startCol + "," + endRow + "," + endCol;
        }
    }

    private int id;
    private String string;
    private boolean answered;
    private AnswerLine answerLine;
    private boolean mystery;
    private int revealCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getWordId() {
        return string;
    }

    public void setWordId(String wordId) {
        this.string = wordId;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public AnswerLine getAnswerLine() {
        return answerLine;
    }

    public void setAnswerLine(AnswerLine answerLine) {
        this.answerLine = answerLine;
    }

    public boolean isMystery() {
        return mystery;
    }

    public void setMystery(boolean mystery) {
        this.mystery = mystery;
    }

    public int getRevealCount() {
        return revealCount;
    }

    public void setRevealCount(int revealCount) {
        this.revealCount = revealCount;
    }
}
