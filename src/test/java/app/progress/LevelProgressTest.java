package app.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelProgressTest {

    /** The first level is open; the next opens when the one before holds its points, and stays open. */
    @Test
    public void aLevelOpensOnceTheLevelBeforeHoldsThePointsItNeeds() {
        LevelProgress progress = new LevelProgress(RuntimeEnvironment.getApplication());
        assertTrue(progress.isUnlocked(0));
        assertFalse(progress.isUnlocked(1));

        progress.addPoints(0, 6);
        progress.addPoints(0, 3);
        assertEquals(9, progress.getAccumulatedPoints(0));
        assertFalse(progress.isUnlocked(1));

        progress.addPoints(0, 3);
        assertTrue(progress.isUnlocked(1));
        assertFalse(progress.isUnlocked(2));
        assertTrue(new LevelProgress(RuntimeEnvironment.getApplication()).isUnlocked(1));
    }
}
