/*
 * Turns a list of WordEntry objects into a named Puzzle. createPuzzle enlarges the grid to fit the
 * longest word, shuffles the words, keeps at most 100 that fit the grid's shorter side, and gives
 * them to WordPlacer to write into the grid's array. The words WordPlacer returns become shuffled
 * UsedWord entries, some of which are marked as mystery words.
 */
package app.wordsearch;

import commons.Util;

import generator.WordPlacer;

import model.Puzzle;
import model.PuzzleGrid;
import model.UsedWord;
import model.WordEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PuzzleGenerator {

    private List createWordCells(List words) {

        // Picks how many words become mystery words, between half and all of them; with 6 words
        // this is Util.randomInt(3, 6).
        int gold = Util.randomInt(words.size() / 2, words.size());
        List wordCells = new ArrayList();

        for (int i = 0; i < words.size(); i++) {

            String txt = (String) words.get(i);
            UsedWord uw = new UsedWord();

            uw.setString(txt);
            uw.setAnswered(false);

            // The first gold words in list order are marked; the shuffle afterwards spreads them
            // across the list.
            if (gold > 0) {

                uw.setMystery(true);
                // For a 5-letter word the reveal count comes from Util.randomInt(0, 4).
                uw.setRevealCount(Util.randomInt(0, txt.length() - 1));

                gold--;
            }

            wordCells.add(uw);
        }

        Util.shuffle(wordCells);

        return wordCells;
    }

    private List filterWords(List words, int maxWords, int maxLength) {

        int lmt = Math.min(maxWords, words.size());
        List lst = new ArrayList();
        int i = 0;

        // Words longer than maxLength are skipped without counting toward the limit, so scanning
        // continues until enough fitting words are found or the list runs out.
        while (i < words.size() && lst.size() < lmt) {

            String txt = ((WordEntry) words.get(i)).getString();

            if (txt.length() <= maxLength) lst.add(txt);
            i++;
        }

        return lst;
    }

    public Puzzle createPuzzle(List words, int width, int height,
                                  String name) {

        Puzzle puzzle = new Puzzle();

        for (WordEntry we : (List<WordEntry>) words) {
            // Both sides become the word's length, so a 12-letter word in a 10x8 grid makes it
            // 12x12. A 9-letter word in a 10x8 grid changes nothing and is later filtered out by
            // the 8-letter limit.
            if (we.getString().length() > width) width = height = we.getString().length();
        }

        // Shuffles the caller's list in place.
        Util.shuffle(words);

        PuzzleGrid puzzleGrid = new PuzzleGrid(width, height);

        int letters = Math.min(width, height);
        List filtered = filterWords(words, 100, letters);
        WordPlacer wordSearch = new WordPlacer();
        List selWords = wordSearch.placeWords(filtered,
                puzzleGrid.getArray());
        List wordCells = createWordCells(selWords);

        puzzle.setUsedWords(wordCells);
        puzzle.setGrid(puzzleGrid);

        if (name != null && !name.isEmpty()) puzzle.setName(name);
        else {

            // Without a usable name, the puzzle is named after the current time of day, for
            // example "Puzzle 14.05.09".
            SimpleDateFormat sdf = new SimpleDateFormat("HH.mm.ss", Locale.ENGLISH);
            Date dat = new Date(System.currentTimeMillis());
            name = "Puzzle " + sdf.format(dat);

            puzzle.setName(name);
        }

        return puzzle;
    }
}
