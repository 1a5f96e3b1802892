/*
 * The chosen board size lives in gridSize, set by selectSize from a row of buttons built from
 * SIZES; selectedSize is the button tinted with the theme colour. The picture grid and the play
 * button both go through startPuzzle, which reads gridSize at tap time, so the size chosen last is
 * the one sent. The grid adapter is released in onDestroy.
 */
package br.com.peldafen.bibliasagrada.almeida.game.sliding_puzzle.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.content.ContentLoader;
import app.util.ActivityLauncher;
import app.util.DrawableTinter;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import u.ImageGridAdapter;

/**
 * Chooses the board size and the picture of the sliding puzzle: a tap on a picture of the puzzle
 * pictures (jigsaw.json) starts SlidingPuzzleActivity with it, and the play button starts it with
 * the game's own picture.
 */
public class SlidingPuzzleMenuActivity extends BaseActivity {

    /**
     * Board sides offered, one button each; the first is chosen at start.
     */
    private static final int[] SIZES = {3, 4, 5, 6};

    /**
     * Matches the button selected first, so the value holds even before any tap.
     */
    private int gridSize = SIZES[0];
    private Button selectedSize;
    private ImageGridAdapter pictureAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding_puzzle_menu);

        LinearLayout sizes = findViewById(R.id.slidingSizes);
        for (int size : SIZES) {
            Button button = new Button(this);
            button.setText(getString(R.string.sliding_puzzle_size, size));
            button.setOnClickListener(v -> selectSize(button, size));
            // Zero width with weight 1 shares the row equally among the buttons.
            sizes.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // Only the first button passes this test.
            if (selectedSize == null) {
                selectSize(button, size);
            }
        }

        String[] pictureUrls = new ContentLoader().getJigsawImages(this);
        GridView pictures = findViewById(R.id.slidingPictures);
        pictureAdapter = new ImageGridAdapter(this, pictureUrls);
        pictures.setAdapter(pictureAdapter);
        pictures.setOnItemClickListener((parent, view, position, id) -> startPuzzle(pictureUrls[position]));

        Button play = findViewById(R.id.slidingPlay);
        play.setOnClickListener(v -> startPuzzle(null));
    }

    /**
     * Tints the previous button light grey and the new one the theme colour, so only one shows as
     * chosen.
     */
    private void selectSize(Button button, int size) {
        if (selectedSize != null) {
            DrawableTinter.paintButtonWithColor(selectedSize, Color.LTGRAY);
        }
        DrawableTinter.paintButtonWithColor(button, getSavedThemeColor());
        selectedSize = button;
        gridSize = size;
    }

    /** Opens the puzzle on a board of the chosen size, with the picture at the URL or the game's own. */
    private void startPuzzle(String pictureUrl) {
        Intent intent = new Intent(this, SlidingPuzzleActivity.class);
        // With no URL the url-image extra is left out, and SlidingPuzzleActivity uses the game's
        // own picture.
        if (pictureUrl != null) {
            intent.putExtra("url-image", pictureUrl);
        }
        // The board is square, so rows, cols and gridSize all get the same value; the 4 button
        // sends 4 three times.
        intent.putExtra("rows", gridSize);
        intent.putExtra("cols", gridSize);
        intent.putExtra("gridSize", gridSize);
        startActivity(intent);
    }

    @Override
    public void onMyBackPressed() {
        // Back leads to the game gallery and closes the menu.
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The grid adapter is released before the activity is torn down.
        pictureAdapter.releaseContext();
        super.onDestroy();
    }
}
