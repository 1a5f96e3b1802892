/*
 * One word of a word list, with its position in that list.
 */
package model;

public class WordEntry {

    private final int id;
    private final String string;

    public WordEntry(int id, String string) {
        this.id = id;
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
