/*
 * Builds the memory game's difficulty screen from eight hard-coded tiers, inflating one row per
 * tier into levelContainer in array order. LevelProgress decides for each row whether it is
 * unlocked. An unlocked row starts MemoryMainGameActivity with the tier index and closes this
 * screen. A locked row is dimmed, shows a lock icon and opens a dialog built from LevelProgress
 * point totals. Back navigation goes to GameGalleryActivity.
 */
package br.com.peldafen.bibliasagrada.almeida.game.memory.acitivty;

import app.util.ActivityLauncher;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseAppCompatActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import app.progress.LevelProgress;

public class MemoryDifficultySelectionActivity extends BaseAppCompatActivity {


    private LinearLayout levelContainer;
    private LevelProgress gameProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_difficulty_selection);

        // Both gameProgress and levelContainer must be set before addLevelButtons runs, because
        // every row queries the first and is added to the second.
        gameProgress = new LevelProgress(this);
        levelContainer = findViewById(R.id.levelContainer);

        addLevelButtons();
    }

    private void addLevelButtons() {
        // The numbers are columns, rows, then the index sent to LevelProgress and the game. The
        // first tier is 3 by 2 with index 0, and the indexes run 0 to 7 in order.
        DifficultyLevel[] levels = {
                new DifficultyLevel("🟢 " + getString(R.string.level_easy), 
                    getString(R.string.level_easy_description), 3, 2, 0),

                new DifficultyLevel("🟡 " + getString(R.string.level_medium),
                    getString(R.string.level_medium_description), 4, 3, 1),

                new DifficultyLevel("🟠 " + getString(R.string.level_hard),
                    getString(R.string.level_hard_description), 4, 4, 2),

                new DifficultyLevel("🔴 " + getString(R.string.level_very_hard),
                    getString(R.string.level_very_hard_description), 5, 4, 3),

                new DifficultyLevel("🟣 " + getString(R.string.level_extreme),
                    getString(R.string.level_extreme_description), 6, 4, 4),

                new DifficultyLevel("💪🏻 " + getString(R.string.level_super),
                    getString(R.string.level_super_description), 6, 5, 5),

                new DifficultyLevel("🚀 " + getString(R.string.level_giant),
                    getString(R.string.level_giant_description), 8, 5, 6),

                new DifficultyLevel("🔥 " + getString(R.string.level_god),
                    getString(R.string.level_god_description), 8, 6, 7)
        };

        for (DifficultyLevel level : levels) {
            // With attachToRoot false, inflate returns the row itself rather than the container,
            // so the lookups below search only this row. The row is attached at the end of the
            // loop.
            View buttonView = getLayoutInflater()
                    .inflate(R.layout.layout_difficulty_level, levelContainer, false);

            TextView titleText = buttonView.findViewById(R.id.titleText);
            TextView descriptionText = buttonView.findViewById(R.id.descriptionText);
            ImageView iconLocked = buttonView.findViewById(R.id.iconLocked);

            // Unlock state is read only while the list is built in onCreate, so a row does not
            // change if progress changes while this screen stays open.
            boolean isUnlocked = gameProgress.isUnlocked(level.level);

            titleText.setText(level.title);
            descriptionText.setText(level.description);

            // Each row gets exactly one click listener, chosen by its unlock state.
            if (isUnlocked) {
                iconLocked.setVisibility(View.GONE);
                buttonView.setOnClickListener(v -> onUnlockedLevelClick(level, v));
            } else {
                iconLocked.setVisibility(View.VISIBLE);
                buttonView.setAlpha(0.6f);
                buttonView.setOnClickListener(v -> onLockedLevelClick(level, v));
            }


            levelContainer.addView(buttonView);
        }
    }

    private void onUnlockedLevelClick(DifficultyLevel level, View v) {
        startGameWithLevel(level.level);
    }

    private void onLockedLevelClick(DifficultyLevel level, View v) {
        // Sempre mostra o dialog explicativo para qualquer nível bloqueado
        showLockedLevelDialog(level);
    }

    /**
     * Explains a locked tier using points needed for it and points accumulated up to the tier
     * before it.
     */
    private void showLockedLevelDialog(DifficultyLevel level) {
        // Missing points are needed minus accumulated, with a negative accumulated value treated
        // as 0 and the result floored at 0. For example, 100 needed with 40 accumulated gives 60,
        // and 120 accumulated gives 0.
        try {
            // Pontos necessários para desbloquear este nível
            int pointsNeeded = gameProgress.getPointsNeeded(level.level);

            // Pontos acumulados até agora (total acumulado até o nível anterior)
            int pointsAccumulated = gameProgress.getAccumulatedPoints(level.level - 1);

            // Pontos que faltam ao usuário para completar o nível anterior
            int pointsMissing = Math.max(0, pointsNeeded - Math.max(0, pointsAccumulated));

            // Plural de "pontos" conforme a quantidade
            Resources resources = getResources();
            // Each count picks its own plural form, so every word agrees with the number printed
            // beside it.
            String pointsMissingWord = resources.getQuantityString(R.plurals.points, pointsMissing);
            String pointsNeededWord = resources.getQuantityString(R.plurals.points, pointsNeeded);

            // The message is two formatted strings separated by a blank line: first what is
            // missing for this tier, then accumulated points against needed points.
            String mensagem = getString(R.string.points_missing_to_unlock_level, level.title, pointsMissing, pointsMissingWord);
            mensagem = mensagem + "\n\n" + getString(R.string.points_needed_to_complete_previous,
                    pointsAccumulated, pointsNeeded, pointsNeededWord);

            // Dialog informativo
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.level_locked_title))
                    .setMessage(mensagem)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok_button_understand, null)
                    .show();
        } catch (Exception e) {
            // Any exception from LevelProgress, formatting or the dialog is only logged, and in
            // that case no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onMyBackPressed() {
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
    }

    private void startGameWithLevel(int difficultyLevel) {
        Intent intent = new Intent(this, MemoryMainGameActivity.class);
        // Only the tier index goes into the intent; the columns and rows of the tier are not sent.
        intent.putExtra("CURRENT_DIFFICULTY_LEVEL", difficultyLevel);
        
        startActivity(intent);
        // Removing this screen means going back from the game does not return to the difficulty
        // list.
        finish(); // Fecha esta activity (MemoryDifficultySelectionActivity)
    }

    /**
     * Holds one tier's display text, grid size and index; all fields are final and set once in the
     * constructor.
     */
    private static class DifficultyLevel {
        final String title;
        final String description;
        final int columns;
        final int rows;
        final int level;

        DifficultyLevel(String title, String description, int columns, int rows, int level) {
            this.title = title;
            this.description = description;
            this.columns = columns;
            this.rows = rows;
            this.level = level;
        }
    }

}
