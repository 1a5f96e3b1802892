/*
 * A generated puzzle: its name, its grid of letters and the words placed in it.
 */
package model;

import java.util.List;

public class Puzzle {

    private String name;
    private PuzzleGrid grid;
    private List<UsedWord> usedWords;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PuzzleGrid getGrid() {
        return grid;
    }

    public void setGrid(PuzzleGrid grid) {
        this.grid = grid;
    }

    public List<UsedWord> getUsedWords() {
        return usedWords;
    }

    public void setUsedWords(List<UsedWord> usedWords) {
        this.usedWords = usedWords;
    }
}
