/*
 * Gives each new selection streak a colour, in turn from a fixed set of clear colours.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.commons;

public class ColorPicker {

    private static final int[] COLORS = {
            0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00ACC1, 0xFFD81B60, 0xFF6D4C41};
    private static int next;

    public static int pick() {
        int color = COLORS[next];
        next = (next + 1) % COLORS.length;
        return color;
    }
}
