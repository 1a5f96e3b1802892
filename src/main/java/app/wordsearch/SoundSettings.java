/*
 * Reads the game's display and feedback options from SharedPreferences. The constructor assigns
 * the static key strings and the snap-type default, so every instance, and every later
 * construction, shares and overwrites them. Each getter then reads its own preference, with a
 * fallback used when nothing is stored.
 */
package app.wordsearch;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.StreakView;

public class SoundSettings {

    private SharedPreferences preferences;
    /**
     * These fields are static but assigned in the constructor, so they stay null until the first
     * instance is built.
     */
    private static String keyTrail;
    private static String keyAnimation;
    private static String keyHint;
    private static String keySound;
    private static String keySnapType;
    private static String keyTimer;
    private static String keyVibration;
    private static String keyDarkTheme;
    private static String defaultSnapType;

    public SoundSettings(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        keyDarkTheme = "WORD_SEARCH_DARK_THEME";
        keySnapType = "ALWAYS_SNAP";
        keySound = "WORD_SEARCH_SOUND";
        keyAnimation = "WORD_SEARCH_ANIMATION";
        keyHint = "WORD_SEARCH_HINT";
        keyTrail = "WORD_SEARCH_TRAIL";
        keyVibration = "WORD_SEARCH_VIBRATION";
        keyTimer = "WORD_SEARCH_TIMER";
        defaultSnapType = "ALWAYS_SNAP";
    }

    public boolean isTrailEnabled() {
        return preferences.getBoolean(keyTrail, true);
    }

    public boolean isAnimationEnabled() {
        return preferences.getBoolean(keyAnimation, true);
    }

    public boolean isHintEnabled() {
        // The hint, timer and dark-theme options default to off when unset, while the others
        // default to on.
        return preferences.getBoolean(keyHint, false);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(keySound, true);
    }

    public StreakView.SnapType getSnapType() {

        // Whatever is stored must be exactly a SnapType constant name, or valueOf throws
        // IllegalArgumentException.
        String snapType = preferences.getString(keySnapType, defaultSnapType);
        return StreakView.SnapType.valueOf(snapType);
    }

    public boolean isTimerEnabled() {
        return preferences.getBoolean(keyTimer, false);
    }

    public boolean isVibrationEnabled() {
        return preferences.getBoolean(keyVibration, true);
    }

    public boolean isDarkThemeEnabled() {
        return preferences.getBoolean(keyDarkTheme, false);
    }

    /** Found words and streaks in gray instead of their colours. */
    public boolean isGrayMode() {
        return preferences.getBoolean("WORD_SEARCH_GRAY_MODE", false);
    }

    /** The board scaled to the screen's width. */
    public boolean isFitToScreen() {
        return preferences.getBoolean("WORD_SEARCH_FIT_TO_SCREEN", true);
    }

    public boolean isShowGridLines() {
        return preferences.getBoolean("WORD_SEARCH_SHOW_GRID_LINES", true);
    }
}
