package app.progress;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The memory game's level progress, kept in the preferences: each won round adds its points to
 * the level it was played at, and a level opens once the level before it holds the points that
 * it needs. The first level is always open.
 */
public class LevelProgress {

    private static final String PREFS = "memory_level_progress";
    private static final String POINTS = "POINTS_LEVEL_";
    /** Points to gather at the level before, per level number: level 1 needs 10, level 2 needs 20. */
    private static final int POINTS_PER_LEVEL = 10;

    private final SharedPreferences prefs;

    public LevelProgress(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isUnlocked(int level) {
        return level <= 0 || getAccumulatedPoints(level - 1) >= getPointsNeeded(level);
    }

    /** The points that the level before must hold for this level to open. */
    public int getPointsNeeded(int level) {
        return Math.max(0, level) * POINTS_PER_LEVEL;
    }

    public int getAccumulatedPoints(int level) {
        return level < 0 ? 0 : prefs.getInt(POINTS + level, 0);
    }

    public void addPoints(int level, int points) {
        prefs.edit().putInt(POINTS + level, getAccumulatedPoints(level) + points).apply();
    }
}
