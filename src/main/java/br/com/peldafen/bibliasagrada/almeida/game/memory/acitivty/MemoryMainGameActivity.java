/*
 * A round is the list cards, each MemoryGame tied to its ImageView, plus firstCard and secondCard,
 * the cards turned in the open move. dealCards builds and shows the round. onCardClicked turns a
 * card and compares picture numbers: a match is kept, and a mismatch schedules turnBackPair on the
 * main-thread handler. The last match calls onLevelDone, which records points in LevelProgress and
 * offers a new deal or the level list. While secondCard is set, taps are blocked; that is the only
 * lock between the delayed turn-back and the player.
 */
package br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.content.ContentLoader;
import app.progress.LevelProgress;
import app.util.ActivityLauncher;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseAppCompatActivity;
import br.com.peldafen.bibliasagrada.almeida.game.memory.model.MemoryGame;

/**
 * The memory game at the level that MemoryDifficultySelectionActivity passes: the cards lie face
 * down, two are turned at a time, a pair with the same picture stays open and any other pair is
 * turned back. When every pair is open the level is done: its pairs are added to the level's
 * points, which open the next level once there are enough.
 */
public class MemoryMainGameActivity extends BaseAppCompatActivity {

    /** Columns and rows of each level, as MemoryDifficultySelectionActivity offers them. */
    static final int[][] LEVEL_GRIDS = {{3, 2}, {4, 3}, {4, 4}, {5, 4}, {6, 4}, {6, 5}, {8, 5}, {8, 6}};
    /**
     * How long a wrong pair stays open, with taps ignored.
     */
    private static final long TURN_BACK_DELAY_MS = 800;

    /**
     * A card's place in this list is the index it is given when dealt.
     */
    final List<MemoryGame> cards = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LevelProgress progress;
    private String[] pictureUrls;
    private int level;
    /**
     * The first card of the open move; null when no card waits for a partner.
     */
    private MemoryGame firstCard;
    /**
     * Non-null only while a wrong pair waits to turn back, because a match resets it at once.
     */
    private MemoryGame secondCard;
    private int pairsFound;
    private int moves;
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_main_game);
        // The extra is clamped into LEVEL_GRIDS, so a missing value opens level 0 and, for
        // example, 12 opens level 7.
        level = Math.max(0, Math.min(LEVEL_GRIDS.length - 1, getIntent().getIntExtra("CURRENT_DIFFICULTY_LEVEL", 0)));
        progress = new LevelProgress(this);
        statusText = findViewById(R.id.memoryStatus);
        pictureUrls = new ContentLoader().getMemoryImages(this);
        dealCards();
    }

    /** Lays the level's cards face down in a shuffled grid, each picture twice. */
    private void dealCards() {
        // Drops a turn-back still pending from the last round, which would otherwise act on cards
        // no longer on the board.
        handler.removeCallbacksAndMessages(null);
        cards.clear();
        firstCard = secondCard = null;
        pairsFound = moves = 0;
        int columns = LEVEL_GRIDS[level][0];
        int rows = LEVEL_GRIDS[level][1];
        List<Integer> pictures = new ArrayList<>();
        // Each picture number goes in twice, so 3x2 gives 0, 0, 1, 1, 2, 2 before the shuffle.
        // Every grid in LEVEL_GRIDS has an even cell count, so no cell is left over.
        for (int picture = 0; picture < columns * rows / 2; picture++) {
            pictures.add(picture);
            pictures.add(picture);
        }
        Collections.shuffle(pictures);

        LinearLayout board = findViewById(R.id.memoryBoard);
        board.removeAllViews();
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 1 with zero height splits the board's height equally among the rows; the
            // cards split each row's width the same way.
            board.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            for (int column = 0; column < columns; column++) {
                // cards.size() grows by one per cell, so it serves as the card's index and as its
                // place in the shuffled list.
                MemoryGame card = new MemoryGame(cards.size(), pictures.get(cards.size()), false);
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                params.setMargins(6, 6, 6, 6);
                rowLayout.addView(view, params);
                view.setOnClickListener(v -> onCardClicked(card));
                card.setImageView(view);
                cards.add(card);
                showFace(card, false);
            }
        }
        updateStatus();
    }

    private void onCardClicked(MemoryGame card) {
        // Taps on an open card, or while a wrong pair waits, do nothing; this also keeps a card
        // from pairing with itself.
        if (card.isFlip() || secondCard != null) {
            return;
        }
        showFace(card, true);
        if (firstCard == null) {
            firstCard = card;
            return;
        }
        secondCard = card;
        moves++;
        // Picture numbers are compared by value; equal numbers make a pair.
        if (firstCard.getUrl().equals(secondCard.getUrl())) {
            firstCard = secondCard = null;
            pairsFound++;
            // The round ends on the last pair; for example, 3x2 ends on the third.
            if (pairsFound == cards.size() / 2) {
                onLevelDone();
            }
        } else {
            // The wrong pair stays open for TURN_BACK_DELAY_MS, and secondCard stays set in the
            // meantime.
            handler.postDelayed(this::turnBackPair, TURN_BACK_DELAY_MS);
        }
        updateStatus();
    }

    private void turnBackPair() {
        showFace(firstCard, false);
        showFace(secondCard, false);
        firstCard = secondCard = null;
    }

    private void showFace(MemoryGame card, boolean faceUp) {
        card.setFlip(faceUp);
        ImageView view = card.getImageView();
        // Clearing Glide first cancels a load still running, so a late picture cannot land on a
        // card just turned down.
        Glide.with(this).clear(view);
        if (!faceUp) {
            view.setImageDrawable(null);
            view.setBackgroundColor(Color.DKGRAY);
            return;
        }
        view.setBackgroundColor(Color.WHITE);
        int picture = card.getUrl();
        // pictureUrls can hold fewer pictures than the level has pairs.
        if (picture < pictureUrls.length) {
            Glide.with(this).load(pictureUrls[picture]).into(view);
        } else {
            // Without a picture of its own from memory.json the card shows a colour of its own.
            float hue = 360f * picture / (cards.size() / 2f);
            // Hues are spread evenly over the pairs: with 24 pairs, picture 12 gets hue 180.
            view.setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[]{hue, 0.8f, 0.9f})));
        }
    }

    private void updateStatus() {
        if (statusText != null) {
            // Shows pairs found, the total pairs and the moves; each move is one pair of cards
            // turned.
            statusText.setText(getString(R.string.memory_status, pairsFound, cards.size() / 2, moves));
        }
    }

    /** Adds the level's pairs to its points and offers another round or the level list. */
    private void onLevelDone() {
        // Read before addPoints, so the message can tell whether these points opened the next
        // level; the last level has none to open.
        boolean nextWasLocked = level + 1 < LEVEL_GRIDS.length && !progress.isUnlocked(level + 1);
        // One point per pair: 3x2 gives 3, and 8x6 gives 24.
        int points = cards.size() / 2;
        progress.addPoints(level, points);
        String message = getString(R.string.memory_points_won, points,
                getResources().getQuantityString(R.plurals.points, points));
        if (nextWasLocked && progress.isUnlocked(level + 1)) {
            message += "\n\n" + getString(R.string.memory_next_level_unlocked);
        }
        // The points are saved before this check, so they count even when no dialog follows.
        if (isFinishing()) {
            return;
        }
        // The dialog cannot be dismissed, so the player must choose a new deal or the level list.
        new AlertDialog.Builder(this)
                .setTitle(R.string.congratulations)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.play_again, (dialog, which) -> dealCards())
                .setNegativeButton(R.string.memory_levels, (dialog, which) -> onMyBackPressed())
                .show();
    }

    @Override
    public void onMyBackPressed() {
        // Back always leads to the level list and closes this round.
        ActivityLauncher.callActivity(this, MemoryDifficultySelectionActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending turn-back so it cannot run after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
