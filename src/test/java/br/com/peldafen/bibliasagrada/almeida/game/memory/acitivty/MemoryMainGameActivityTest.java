package br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.progress.LevelProgress;

import br.com.peldafen.bibliasagrada.almeida.game.memory.model.MemoryGame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemoryMainGameActivityTest {

    /**
     * The first level deals three pairs: two different cards turn back, a pair stays open, and the
     * last pair ends the level with its three points, which the next level needs ten of.
     */
    @Test
    public void pairsStayOpenOthersTurnBackAndTheLevelCountsItsPoints() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemoryMainGameActivity.class)
                .putExtra("CURRENT_DIFFICULTY_LEVEL", 0);
        MemoryMainGameActivity activity = Robolectric.buildActivity(MemoryMainGameActivity.class, intent).setup().get();
        assertEquals(6, activity.cards.size());

        MemoryGame first = activity.cards.get(0);
        MemoryGame other = partnerOf(activity, first, false);
        first.getImageView().performClick();
        other.getImageView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(first.isFlip() || other.isFlip());

        for (MemoryGame card : activity.cards) {
            if (!card.isFlip()) {
                card.getImageView().performClick();
                partnerOf(activity, card, true).getImageView().performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (MemoryGame card : activity.cards) {
            assertTrue(card.isFlip());
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        LevelProgress progress = new LevelProgress(activity);
        assertEquals(3, progress.getAccumulatedPoints(0));
        assertFalse(progress.isUnlocked(1));
    }

    private static MemoryGame partnerOf(MemoryMainGameActivity activity, MemoryGame card, boolean samePicture) {
        for (MemoryGame other : activity.cards) {
            if (other != card && other.getUrl().equals(card.getUrl()) == samePicture) {
                return other;
            }
        }
        throw new AssertionError();
    }
}
