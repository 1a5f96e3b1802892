package app.util;

import java.util.ArrayList;
import java.util.List;

/** Breaks a text into lines for drawing it on an image. */
public class StringSplitter {

    /**
     * Lines of whole words, each at most maxLength characters long; a longer word takes a line of
     * its own.
     */
    public static String[] breakString(String text, int maxLength) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > maxLength) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines.toArray(new String[0]);
    }
}
