/*
 * A word-search theme of the menu: its name and the file that holds its words.
 */
package app.viewmodel;

public class ThemeItem {

    private final String name;
    private final String words;

    public ThemeItem(String name, String words) {
        this.name = name;
        this.words = words;
    }

    public String getName() {
        return name;
    }

    public String getWords() {
        return words;
    }
}
