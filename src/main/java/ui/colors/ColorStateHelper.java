/*
 * Builds and checks Android color state lists. One method derives a three-entry selector whose
 * colors come from another list with their alpha doubled. Another substitutes a transparent list
 * for null, and a third tests a drawable state array for a view that is enabled and active. The
 * state arrays are shared constants, used both as lookup keys and as specs in the new list.
 */
package ui.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

/** Utility methods for creating color selectors. */
public abstract class ColorStateHelper {

    private static final int[] PRESSED_STATE = new int[] {android.R.attr.state_pressed};
    private static final int[] FOCUSED_STATE = new int[] {android.R.attr.state_focused};
    private static final int[] SELECTED_PRESSED_STATE =
            new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] SELECTED_STATE = new int[] {android.R.attr.state_selected};
    private static final int[] ENABLED_PRESSED_STATE =
            new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

    static final String LOG_TAG = ColorStateHelper.class.getSimpleName();

    /**
     * Creates a color state list for the selected, focused and default states from the given
     * list's colors, with their alpha doubled.
     */
    public static ColorStateList createTintedSelector(ColorStateList color) {
        // Order matters: a ColorStateList uses the first spec that matches, and StateSet.NOTHING
        // matches any state, so it must stay last or it would hide the selected and focused
        // entries.
        int[][] states = new int[3][];
        int[] colors = new int[3];
        int i = 0;
        states[i] = SELECTED_STATE;
        // The selected entry takes the input's selected-and-pressed color, and the default entry
        // at the end takes its pressed color.
        colors[i] = getStateColor(color, SELECTED_PRESSED_STATE);
        i++;
        states[i] = FOCUSED_STATE;
        colors[i] = getStateColor(color, FOCUSED_STATE);
        i++;
        states[i] = StateSet.NOTHING;
        colors[i] = getStateColor(color, PRESSED_STATE);

        return new ColorStateList(states, colors);
    }

    private static int doubleAlpha(int color) {
        // Alpha 64 becomes 128, while 200 would become 400 and is capped at 255; the RGB part is
        // unchanged.
        int newAlpha = Math.min(Color.alpha(color) * 2, 255);
        return ColorUtils.setAlphaComponent(color, newAlpha);
    }

    private static int getStateColor(ColorStateList color, int[] state) {
        // A null list gives a base of 0, which stays 0 after doubling, so every entry is fully
        // transparent. States with no match fall back to the list's default color.
        int base = color != null ? color.getColorForState(state, color.getDefaultColor()) : 0;
        return doubleAlpha(base);
    }

    /** If color list is null, returns a fully transparent color list; otherwise the list itself. */
    public static ColorStateList nonNullColorList(ColorStateList list) {
        ColorStateList result = list;
        if (list == null) {
            result = ColorStateList.valueOf(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                && Color.alpha(list.getDefaultColor()) == 0) {
            int alpha = Color.alpha(list.getColorForState(ENABLED_PRESSED_STATE, 0));
            result = list;
        }
        // Any non-null list is returned as it was passed, on every SDK level.
        return result;
    }

    /** Returns whether the object is enabled and it is either pressed, focused, or hovered. */
    public static boolean hasActiveEnabledState(int[] states) {
        boolean isEnabled = false;
        boolean isActive = false; // include pressed/focused/hovered

        // Order does not matter: {enabled, pressed} gives true, while {pressed} alone, {enabled}
        // alone or an empty array give false.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                isEnabled = true;
            } else if (state == android.R.attr.state_focused || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                isActive = true;
            }
        }

        return isEnabled && isActive;
    }
}
