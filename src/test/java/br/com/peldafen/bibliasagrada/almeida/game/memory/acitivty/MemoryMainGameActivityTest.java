/*
 * Robolectric test that plays the memory game from the gallery: it picks a level, flips cards by
 * clicking their image views, and answers each end-of-round dialog. Cards count as a pair when
 * their getUrl values are equal; partnerOf finds a card with the same or a different picture.
 * Points from the rounds are then checked by going back to the level list and opening the level
 * that was locked at first.
 */
package br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty;

import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.next;
import static br.com.peldafen.bibliasagrada.almeida.activity.DashboardTaps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.game.FromTheDashboard;
import br.com.peldafen.bibliasagrada.almeida.game.memory.model.MemoryGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MemoryMainGameActivityTest {

    @Rule
    public FromTheDashboard user = new FromTheDashboard();

    /**
     * The gallery's memory game at its first level deals three pairs: two different cards turn
     * back, a pair stays open, and the last pair ends the round with its three points. The second
     * level, locked at first, opens with the fourth round (twelve points of the ten it needs).
     */
    @Test
    public void pairsStayOpenOthersTurnBackAndRoundsPointsUnlockTheNextLevel() {
        user.open(FromTheDashboard.card(user.gallery(), R.id.linearLayoutMemoryGames));
        ViewGroup levels = user.start(MemoryDifficultySelectionActivity.class).findViewById(R.id.levelContainer);
        // At the start, the second level's lock icon is visible.
        assertEquals(View.VISIBLE, levels.getChildAt(1).findViewById(R.id.iconLocked).getVisibility());
        // Tapping the locked level brings up a dialog. It is confirmed away before the first level
        // is chosen.
        levels.getChildAt(1).performClick();
        user.confirm();
        levels.getChildAt(0).performClick();
        MemoryMainGameActivity activity = user.start(MemoryMainGameActivity.class);
        // Six cards make three pairs.
        assertEquals(6, activity.cards.size());

        MemoryGame first = activity.cards.get(0);
        MemoryGame other = partnerOf(activity, first, false);
        first.getImageView().performClick();
        other.getImageView().performClick();
        // Gives the two unmatched cards time to turn face down again.
        settle(1000);
        assertFalse(first.isFlip() || other.isFlip());

        // Four rounds of three points make 12, enough for the 10 the second level needs. Only the
        // fourth round's message ends with the unlock text.
        for (int round = 1; round <= 4; round++) {
            for (MemoryGame card : activity.cards) {
                // Only face-down cards are clicked, each followed by its partner. Once the first
                // card of a pair is opened, its partner is skipped later in the same pass.
                if (!card.isFlip()) {
                    card.getImageView().performClick();
                    partnerOf(activity, card, true).getImageView().performClick();
                }
            }
            settle(1000);
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(round == 4, shadowOf(done).getMessage().toString()
                    .endsWith(activity.getString(R.string.memory_next_level_unlocked)));
            // The positive button goes on to another round; after the fourth round the negative
            // button is pressed instead.
            done.getButton(round < 4 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            settle(100);
        }

        levels = user.start(MemoryDifficultySelectionActivity.class).findViewById(R.id.levelContainer);
        assertEquals(View.GONE, levels.getChildAt(1).findViewById(R.id.iconLocked).getVisibility());
        levels.getChildAt(1).performClick();
        // The level's index, 1, travels as CURRENT_DIFFICULTY_LEVEL; the default of 0 would mean
        // the extra is missing.
        assertEquals(1, next(MemoryMainGameActivity.class).getIntExtra("CURRENT_DIFFICULTY_LEVEL", 0));
    }

    /**
     * Returns the first card other than the given one whose URL equality matches samePicture, and
     * fails the test with AssertionError if there is none.
     */
    private static MemoryGame partnerOf(MemoryMainGameActivity activity, MemoryGame card, boolean samePicture) {
        for (MemoryGame other : activity.cards) {
            if (other != card && other.getUrl().equals(card.getUrl()) == samePicture) {
                return other;
            }
        }
        throw new AssertionError();
    }
}
