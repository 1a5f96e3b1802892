/*
 * Two views share the screen, the picture grid and the paint area, and openPicture and
 * onMyBackPressed switch between them by visibility alone, so the canvas keeps its picture while
 * the grid shows. A grid tap loads that picture's URL through Glide into one CustomTarget. Its
 * bitmap goes to setPicture, which scales a mutable copy, clears the canvas's bitmap history and
 * resets the view matrix. The palette sets the canvas colour through selectColor, and the undo
 * button calls the canvas directly. onDestroy releases the canvas and the grid adapter.
 */
package br.com.peldafen.bibliasagrada.almeida.game.coloringbook;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.content.ContentLoader;
import app.util.ActivityLauncher;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseAppCompatActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import u.ImageGridAdapter;
import u.ZoomableImageView;

/**
 * The colouring book: the pictures of paint-book.json in a grid; the chosen one opens on a
 * canvas where a tap fills the tapped region with the chosen colour, two fingers zoom and one
 * drags, and undo takes back the last fills.
 */
public class PaintMainActivity extends BaseAppCompatActivity {

    /** Largest side of a painted picture: the undo copies keep at most this size. */
    private static final int MAX_SIDE = 1024;
    /**
     * Order of the palette swatches; the first, red, is selected while the palette is built.
     */
    static final int[] PALETTE = {
            Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF4CAF50, Color.BLUE, 0xFF9C27B0,
            0xFFE91E63, 0xFF795548, Color.CYAN, Color.LTGRAY, Color.WHITE
    };

    /**
     * Set once in onCreate; a grid position indexes it directly, so the adapter is given this same
     * array.
     */
    private String[] pictureUrls;
    private ImageGridAdapter pictureAdapter;
    private GridView pictureGrid;
    private View paintArea;
    private FrameLayout canvasFrame;
    private ZoomableImageView canvas;
    /**
     * The swatch shown enlarged; null only until addPalette selects the first one.
     */
    private View selectedSwatch;
    /**
     * The Glide target of the last picture asked for, kept so that a new choice can clear it and
     * cancel a load still running.
     */
    private CustomTarget<Bitmap> pictureTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paint_main);
        pictureGrid = findViewById(R.id.paintPictures);
        paintArea = findViewById(R.id.paintArea);
        canvasFrame = findViewById(R.id.paintCanvas);

        // Made in code and stretched over the frame; setPicture reads the frame's size to fit each
        // picture.
        canvas = new ZoomableImageView(this);
        canvasFrame.addView(canvas, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        pictureUrls = new ContentLoader().getPaintBookImages(this);
        pictureAdapter = new ImageGridAdapter(this, pictureUrls);
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.setOnItemClickListener((parent, view, position, id) -> openPicture(pictureUrls[position]));

        addPalette(findViewById(R.id.paintPalette));
        Button undoButton = findViewById(R.id.paintUndo);
        // Undo goes straight to the canvas, which holds the bitmap history that setPicture clears.
        undoButton.setOnClickListener(v -> canvas.undo());
    }

    private void addPalette(LinearLayout palette) {
        for (int color : PALETTE) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> selectColor(v, color));
            // Sizes and margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(96, 96);
            params.setMargins(8, 8, 8, 8);
            palette.addView(swatch, params);
            // Only the first swatch passes this test, so the canvas has a colour before the first
            // tap.
            if (selectedSwatch == null) {
                selectColor(swatch, color);
            }
        }
    }

    /**
     * Shrinks the previous swatch back, enlarges the new one 1.3 times and passes the colour on;
     * picking the same swatch again leaves it enlarged.
     */
    private void selectColor(View swatch, int color) {
        if (selectedSwatch != null) {
            selectedSwatch.setScaleX(1f);
            selectedSwatch.setScaleY(1f);
        }
        swatch.setScaleX(1.3f);
        swatch.setScaleY(1.3f);
        selectedSwatch = swatch;
        canvas.setLastColor(color);
    }

    private void openPicture(String url) {
        // The paint area shows at once, still holding the previous picture until the new bitmap
        // arrives.
        pictureGrid.setVisibility(View.GONE);
        paintArea.setVisibility(View.VISIBLE);
        if (pictureTarget != null) {
            Glide.with(this).clear(pictureTarget);
        }
        pictureTarget = Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                setPicture(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Shows a paintable copy of the picture, fitted into the canvas and at most MAX_SIDE a side,
     * unmoved and unzoomed.
     */
    private void setPicture(Bitmap picture) {
        // Only shrinks, never enlarges: a 2048x1536 picture gives min(1024/2048, 1) = 0.5, and a
        // 600x400 picture keeps 1.
        float scale = Math.min((float) MAX_SIDE / Math.max(picture.getWidth(), picture.getHeight()), 1f);
        // Before its first layout the frame has no size, so only the MAX_SIDE cap applies. For
        // example, 1024x768 in a 720x1000 frame gives min(0.703, 1.302) = 0.703125, which is
        // 720x540.
        if (canvasFrame.getWidth() > 0 && canvasFrame.getHeight() > 0) {
            scale = Math.min(scale, Math.min((float) canvasFrame.getWidth() / picture.getWidth(),
                    (float) canvasFrame.getHeight() / picture.getHeight()));
        }
        // Each side is kept at 1 or more, since createScaledBitmap rejects a zero size.
        int width = Math.max(1, Math.round(picture.getWidth() * scale));
        int height = Math.max(1, Math.round(picture.getHeight() * scale));
        // The copy is mutable and ARGB_8888, so its pixels can be written.
        Bitmap paintable = Bitmap.createScaledBitmap(picture, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        // Entries of the previous picture are dropped before the new one is set.
        canvas.getBitmapHistory().clear();
        canvas.setImageBitmap(paintable);
        // The identity matrix shows the fitted copy from the top left, which undoes any zoom or
        // drag left from the previous picture.
        canvas.setImageMatrix(new Matrix());
    }

    @Override
    public void onMyBackPressed() {
        // While a picture is open, back only returns to the grid.
        if (paintArea.getVisibility() == View.VISIBLE) {
            paintArea.setVisibility(View.GONE);
            pictureGrid.setVisibility(View.VISIBLE);
            return;
        }
        // From the grid, back opens the game gallery and closes this screen.
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The canvas and the adapter are released before the activity is torn down.
        canvas.release();
        pictureAdapter.releaseContext();
        super.onDestroy();
    }
}
