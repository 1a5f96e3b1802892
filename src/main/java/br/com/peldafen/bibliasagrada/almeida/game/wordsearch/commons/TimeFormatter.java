/*
 * Shows a time in seconds as minutes and seconds, for example 75 as "01:15"; an hour or more
 * as "1:02:05".
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons;

import java.util.Locale;

public class TimeFormatter {

    public static String format(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        if (hours > 0) return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }
}
