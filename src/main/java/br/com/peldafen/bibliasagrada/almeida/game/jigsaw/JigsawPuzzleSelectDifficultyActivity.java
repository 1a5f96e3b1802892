/*
 * Shows the chosen puzzle picture and lets the player pick a grid from 3×3 to 12×12 before
 * starting the game. onCreate reads the image source from the intent and loads it from a remote
 * URL, a file path, a content URI or a bundled drawable, taken in that priority. It then builds
 * the difficulty buttons; each new choice reloads the image, which is cut into interlocking piece
 * bitmaps and painted back over a copy of the picture as a preview. The loaded bitmap is kept in
 * the image view's tag so every re-split starts from the unaltered picture, and the start button
 * hands the image source and chosen grid to JigsawPuzzleActivity.
 */
package br.com.peldafen.bibliasagrada.almeida.game.jigsaw;

import app.util.ToastUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;

import ads.ActivityBootstrap;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jigsaw.PuzzlePiece;

public class JigsawPuzzleSelectDifficultyActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate; when passed to loadImage it only affects the
     * bundled-drawable branch.
     */
    String assetName;
    String imageUrl;
    ImageView puzzleImage;
    String photoPath;
    String currentPhotoUri;
    /**
     * Rebuilt by drawPieces on every load; isPuzzleSolved walks it, so a split must have happened
     * before that check runs.
     */
    ArrayList<PuzzlePiece> pieces;
    Button startButton;
    /**
     * Holds the ten buttons in creation order, so a button's id is also its index here; the click
     * handler relies on that to un-highlight the previous choice through selectedIndex.
     */
    List difficultyButtons = new ArrayList();
    /**
     * Index of the highlighted button; starts at 0 because the 9-piece button is created selected.
     */
    int selectedIndex = 0;
    /**
     * Grid size used by splitIntoPieces and drawPieces and forwarded by the start button; rows and
     * cols always change together, and 3 matches the preselected first button.
     */
    int rows = 3;
    int cols = 3;

    /**
     * Runs the solved check for its side effect of playing the win sound; the boolean result is
     * discarded.
     */
    public void checkGameOver() {
        isPuzzleSolved();
    }

    /**
     * Adds ten buttons to layoutButtons, each with an id equal to its list index and a tag holding
     * the grid side, from 3 (9 pieces) to 12 (144 pieces); the label is the side squared followed
     * by the localized pieces word, and only the first starts highlighted.
     */
    private void createDifficultyButtons() {
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(20, 0, 20, 0);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layoutButtons);

        //--Adding buttons
        difficultyButtons.add(createDifficultyButton(0, "9 " + getString(R.string.pieces), 3, true));
        difficultyButtons.add(createDifficultyButton(1, "16 " + getString(R.string.pieces), 4, false));
        difficultyButtons.add(createDifficultyButton(2, "25 " + getString(R.string.pieces), 5, false));
        difficultyButtons.add(createDifficultyButton(3, "36 " + getString(R.string.pieces), 6, false));
        difficultyButtons.add(createDifficultyButton(4, "49 " + getString(R.string.pieces), 7, false));
        difficultyButtons.add(createDifficultyButton(5, "64 " + getString(R.string.pieces), 8, false));
        difficultyButtons.add(createDifficultyButton(6, "81 " + getString(R.string.pieces), 9, false));
        difficultyButtons.add(createDifficultyButton(7, "100 " + getString(R.string.pieces), 10, false));
        difficultyButtons.add(createDifficultyButton(8, "121 " + getString(R.string.pieces), 11, false));
        difficultyButtons.add(createDifficultyButton(9, "144 " + getString(R.string.pieces), 12, false));

        // Adding in list order keeps the on-screen order equal to the id order; every button
        // shares the same params with 20 px side margins.
        for (Button button : (List<Button>) difficultyButtons) {
            linearLayout.addView(button, buttonLayoutParams);
        }


    }

    @Override
    public void onMyBackPressed() {
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Cuts the current image into pieces and paints each one back where it was cut from, giving a
     * preview of the assembled grid. It draws straight into the bitmap the view now shows, which
     * splitIntoPieces has just set to a mutable copy, so the bitmap kept in the tag stays
     * untouched.
     */
    private void drawPieces() {
        pieces = splitIntoPieces();
        for (PuzzlePiece piece : pieces) {
        }
        ImageView imageViewTemp = (ImageView) findViewById(R.id.image_jigsaw);
        imageViewTemp.setImageAlpha(255);
        BitmapDrawable drawable = (BitmapDrawable) imageViewTemp.getDrawable();
        Bitmap canvasBitmap = drawable.getBitmap();
        Canvas c = new Canvas(canvasBitmap);
        int index = 0;
        int x, y;
        // The first piece sits at row 0, col 0 with no overlap margin, so its stored size is the
        // plain grid cell used as the stride here.
        int pieceWidth = pieces.get(0).getPieceWidth();
        int pieceHeight = pieces.get(0).getPieceHeight();
        // Pieces were created row by row, so a running index walks them in the same order as this
        // double loop.
        for (int row = 0; row < rows; row++) {
            y = row;
            for (int col = 0; col < cols; col++) {
                x = col;
                Bitmap bitmap = ((BitmapDrawable) pieces.get(index).getDrawable()).getBitmap();
                // Uses the same one-third back-off as the cut: a piece past the first column or
                // row starts a third of a cell earlier. For a 133 px cell the piece at col 1 is
                // drawn at x = 133 - 44 = 89.
                c.drawBitmap(bitmap, x * pieceWidth - (col == 0 ? 0 : pieceWidth / 3), y * pieceHeight - (row == 0 ? 0 : pieceHeight / 3), null);
                index++;
            }
        }

    }

    /**
     * Returns {left, top, width, height} of the drawn picture inside the view, or four zeros when
     * the view or its drawable is missing. Size is the intrinsic size times the image-matrix
     * scale; position assumes centring. Example: a 1000×800 drawable at scale 0.5 in a 400×400
     * view gives 500×400 and left = (400 - 500) / 2 = -50, top = 0; a negative left means the
     * sides overflow the view.
     */
    private int[] getImageBounds(ImageView imageView) {
        int[] bounds = new int[4];
        if (imageView == null || imageView.getDrawable() == null) {
            return bounds;
        }
        final float[] values = new float[9];
        // Get image matrix values and place them in an array
        imageView.getImageMatrix().getValues(values);

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        final float scaleX = values[Matrix.MSCALE_X];
        final float scaleY = values[Matrix.MSCALE_Y];

        final Drawable drawable = imageView.getDrawable();
        final int origW = drawable.getIntrinsicWidth();
        final int origH = drawable.getIntrinsicHeight();

        // Calculate the actual dimensions
        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        bounds[2] = actW;
        bounds[3] = actH;

        // Get image position
        // We assume that the image is centered into ImageView
        int imgViewW = imageView.getWidth();
        int imgViewH = imageView.getHeight();

        int top = (imgViewH - actH) / 2;
        int left = (imgViewW - actW) / 2;

        bounds[0] = left;
        bounds[1] = top;

        return bounds;
    }

    /**
     * Builds one choice button; id is its position in difficultyButtons and the tag is the grid
     * side stored as an Integer, which the click handler unboxes into rows and cols.
     */
    private Button createDifficultyButton(int id, String text, int tag, boolean first) {
        Button button = new Button(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParams);
        button.setText(text);
        button.setId(id);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setPadding(40, 20, 40, 20);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(first ? R.drawable.button_selected : R.drawable.button_background_transparent);
        button.setTextSize(20F);
        button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the already selected button does nothing, so the image is not reloaded
            // needlessly. Otherwise the old button is reset through selectedIndex before the new
            // id replaces it, and the reload re-cuts the preview, e.g. tag 4 gives a 4×4, 16-piece
            // grid.
            if (button.getId() != selectedIndex) {
                ((Button) difficultyButtons.get(selectedIndex)).setBackgroundResource(R.drawable.button_background_transparent);
                selectedIndex = button.getId();
                button.setBackgroundResource(R.drawable.button_selected);
                rows = cols = (int) button.getTag();
                loadImage(assetName);
            }
        }
    });
        return button;
    }

    /**
     * Solved means no piece is still draggable; the first draggable piece ends the scan with
     * false. An empty list counts as solved and plays the sound; a null list, before any split,
     * throws.
     */
    private boolean isPuzzleSolved() {
        for (PuzzlePiece piece : pieces) {
            if (piece.draggable) {
                return false;
            }
        }
        playWinSound();

        ImageView imageViewTemp = (ImageView) findViewById(R.id.image_jigsaw);
        return true;
    }

    /**
     * The congratulation toast appears only once playback completes, through the completion
     * listener, not when the sound starts.
     */
    private void playWinSound() {
        MediaPlayer mp = MediaPlayer.create(this, R.raw.jigsaw_ssound);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
                ToastUtils.showLongTop(JigsawPuzzleSelectDifficultyActivity.this, "Congratulations!");
            }
        });
        mp.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Picks one source in fixed priority: remote URL, then file path, then content URI, then the
     * bundled drawable. For the first three, once the picture arrives the listener stores the
     * bitmap in the view's tag, shows it and calls drawPieces, so each grid change re-splits from
     * that stored bitmap. The parameter shadows the field and is read only in the bundled-drawable
     * branch.
     */
    private void loadImage(String assetName) {
        if (imageUrl != null) {
            loadImageInto(imageUrl, puzzleImage);
        } else if (photoPath != null) {
            File file = new File(photoPath);
            Glide
                    .with(JigsawPuzzleSelectDifficultyActivity.this)
                    .load(file)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // drawableToBitmap returns the drawable's own bitmap when it has one,
                            // so the tag and the shown image may share one object; splitIntoPieces
                            // clones it before anything draws on it.
                            Bitmap mbitmap = drawableToBitmap(resource);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setTag(mbitmap);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setImageBitmap(drawableToBitmap(resource));
                            drawPieces();
                            // The tag must be set before drawPieces, since the split reads its
                            // source bitmap from there; the listener places the bitmap itself and
                            // returns true.
                            return true;
                        }
                    })
                    .into(puzzleImage);

        } else if (currentPhotoUri != null) {
            // The URI string from the intent is parsed into a Uri for Glide to load.
            Uri file = Uri.parse(currentPhotoUri);
            Glide
                    .with(JigsawPuzzleSelectDifficultyActivity.this)
                    .load(file)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap mbitmap = drawableToBitmap(resource);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setTag(mbitmap);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setImageBitmap(drawableToBitmap(resource));
                            drawPieces();
                            return true;
                        }
                    })
                    .into(puzzleImage);

        } else {
            // With no source in the intent the bundled painting is shown; this listener stores and
            // shows the bitmap like the others, then asks the view to redraw.
            Glide
                    .with(JigsawPuzzleSelectDifficultyActivity.this)
                    .load(R.drawable.rembrant_creation)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap mbitmap = drawableToBitmap(resource);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setTag(mbitmap);
                            JigsawPuzzleSelectDifficultyActivity.this.puzzleImage.setImageBitmap(drawableToBitmap(resource));
                            if (assetName != null) {
                                drawPieces();
                            } else if (photoPath != null) {
                                loadScaledBitmapInto(photoPath, puzzleImage);
                                drawPieces();
                            } else if (currentPhotoUri != null) {
                                loadScaledBitmapInto(currentPhotoUri, puzzleImage);
                            } else {
                                drawPieces();
                            }

                            // postInvalidate requests a redraw and may be called from any thread.
                            puzzleImage.postInvalidate();
                            return true;
                        }
                    }).into(puzzleImage);

        }

    }


    /**
     * Decodes an image file at a reduced size that still covers the view, undoes its EXIF rotation
     * and shows it. The first decode with inJustDecodeBounds only reads dimensions, without
     * allocating pixels. The view must already be laid out, since a zero width or height makes the
     * scale division fail.
     */
    private void loadScaledBitmapInto(String photoPath, ImageView puzzleImage) {
        // Get the dimensions of the View
        int targetW = puzzleImage.getWidth();
        int targetH = puzzleImage.getHeight();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(photoPath, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized, to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);
        try {
            ExifInterface ei = new ExifInterface(photoPath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            // Only the three pure rotations are undone; normal, mirrored and undefined
            // orientations keep the decoded bitmap as is.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            // A failed EXIF read only shows a short toast; the bitmap is still shown, unrotated.
            ToastUtils.showShortBottom(JigsawPuzzleSelectDifficultyActivity.this, e.getLocalizedMessage());
        }
        puzzleImage.setImageBitmap(bitmap);
    }

    /**
     * Loads a URL with Glide into the given view; on success it does what the file and URI
     * branches do: keep the bitmap in the view's tag, show it and re-split it with drawPieces.
     */
    private void loadImageInto(String url, ImageView imageView) {
        Glide
                .with(JigsawPuzzleSelectDifficultyActivity.this)
                .load(url)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap mbitmap = drawableToBitmap(resource);
                        imageView.setTag(mbitmap);
                        imageView.setImageBitmap(drawableToBitmap(resource));
                        drawPieces();
                        return true;
                    }
                })
                .into(imageView);
    }

    /**
     * Returns a mutable copy in the same pixel config, so a Canvas can draw on it without altering
     * the source.
     */
    public static Bitmap cloneBitmap(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), true);
    }

    /**
     * Cuts the tagged bitmap into rows × cols jigsaw-shaped pieces, listed row by row. The bitmap
     * is scaled to its on-screen size and cropped to the part inside the view, then split into
     * equal cells; cells past the first row or column reach a third of a cell back into the
     * neighbour to hold tabs, and each piece is masked to its outline and bordered.
     */
    private ArrayList<PuzzlePiece> splitIntoPieces() {
        int piecesNumber = rows * cols;

        ImageView imageView = (ImageView) findViewById(R.id.image_jigsaw);

        ArrayList<PuzzlePiece> pieceList = new ArrayList<>(piecesNumber);

        // Work on a copy of the loaded bitmap kept in the view's tag
        Bitmap bitmap;
        if (imageView.getTag() == null) {
            bitmap = null;
        } else {
            bitmap = cloneBitmap((Bitmap) imageView.getTag());
        }
        // Shows the copy before measuring, so getImageBounds and later drawPieces both work on
        // this mutable copy rather than the stored original.
        imageView.setImageBitmap(bitmap);

        int[] dimensions = getImageBounds(imageView);
        int scaledLeft = dimensions[0];
        int scaledTop = dimensions[1];
        int scaledWidth = dimensions[2];
        int scaledHeight = dimensions[3];

        // Removes the overflow on both sides: with width 500 and left -50, 400 px remain, starting
        // at x = 50.
        int croppedWidth = scaledWidth - Math.abs(scaledLeft) * 2;
        int croppedHeight = scaledHeight - Math.abs(scaledTop) * 2;

        Bitmap croppedBitmap = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true), Math.abs(scaledLeft),
                Math.abs(scaledTop), croppedWidth, croppedHeight);

        // Integer cells; leftover pixels at the right and bottom edges are dropped. A 400 px crop
        // in 3 columns gives 133 px cells and loses 1 px.
        int pieceWidth = croppedWidth / cols;
        int pieceHeight = croppedHeight / rows;

        int yCoord = 0;
        for (int row = 0; row < rows; row++) {
            int xCoord = 0;
            for (int col = 0; col < cols; col++) {
                // Pieces past the first row or column reach a third into their neighbour to hold the tabs
                int offsetX;
                if (col > 0) {
                    offsetX = pieceWidth / 3;
                } else {
                    offsetX = 0;
                }
                int offsetY;
                if (row > 0) {
                    offsetY = pieceHeight / 3;
                } else {
                    offsetY = 0;
                }
                // Example with 133 px cells at row 1, col 1: both offsets are 44, so the bitmap
                // starts at (89, 89) in the crop and is 177×177.
                int pieceLeft = xCoord - offsetX;
                int pieceTop = yCoord - offsetY;
                int pieceBitmapWidth = pieceWidth + offsetX;
                int pieceBitmapHeight = pieceHeight + offsetY;

                Bitmap pieceBitmap = Bitmap.createBitmap(croppedBitmap, pieceLeft, pieceTop, pieceBitmapWidth, pieceBitmapHeight);
                PuzzlePiece piece = new PuzzlePiece(getApplicationContext());
                piece.setImageBitmap(pieceBitmap);
                // Stored in the coordinates of the view's parent by adding the view's own left and
                // top.
                piece.targetX = pieceLeft + imageView.getLeft();
                piece.targetY = pieceTop + imageView.getTop();
                piece.pieceWidth = pieceBitmapWidth;
                piece.pieceHeight = pieceBitmapHeight;

                // Starts fully transparent and receives only the masked shape, so pixels outside
                // the outline stay see-through.
                Bitmap puzzlePieceBitmap = Bitmap.createBitmap(pieceBitmapWidth, pieceBitmapHeight, Bitmap.Config.ARGB_8888);

                // Tab depth is a quarter of the cell height in both directions; it is smaller than
                // the one-third overlap (33 vs 44 px for a 133 px cell), so top and left tabs stay
                // inside the bitmap.
                int bumpSize = pieceHeight / 4;
                Canvas canvas = new Canvas(puzzlePieceBitmap);
                Path path = new Path();
                // The outline starts at the cell's own top-left corner, inside any overlap margin,
                // and runs clockwise.
                path.moveTo(offsetX, offsetY);

                // Top side
                if (row == 0) {
                    path.lineTo(pieceBitmap.getWidth(), offsetY);
                } else {
                    // Inner rows get a tab between one third and two thirds of the cell width;
                    // both control points sit bumpSize above the edge, bending the curve up into
                    // the overlap margin by three quarters of bumpSize at its peak.
                    path.lineTo((pieceBitmap.getWidth() - offsetX) / 3 + offsetX, offsetY);
                    path.cubicTo((pieceBitmap.getWidth() - offsetX) / 6 + offsetX, offsetY - bumpSize,
                            offsetX + (pieceBitmap.getWidth() - offsetX) / 6 * 5, offsetY - bumpSize,
                            offsetX + (pieceBitmap.getWidth() - offsetX) / 3 * 2, offsetY);
                    path.lineTo(pieceBitmap.getWidth(), offsetY);
                }

                // Right side
                if (col == cols - 1) {
                    path.lineTo(pieceBitmap.getWidth(), pieceBitmap.getHeight());
                } else {
                    // Edges shared with a right neighbour get a notch instead: the control points
                    // move bumpSize inward, the shape the neighbour's left tab fills.
                    path.lineTo(pieceBitmap.getWidth(), (pieceBitmap.getHeight() - offsetY) / 3 + offsetY);
                    path.cubicTo(pieceBitmap.getWidth() - bumpSize, (pieceBitmap.getHeight() - offsetY) / 6 + offsetY,
                            pieceBitmap.getWidth() - bumpSize, offsetY + (pieceBitmap.getHeight() - offsetY) / 6 * 5,
                            pieceBitmap.getWidth(), offsetY + (pieceBitmap.getHeight() - offsetY) / 3 * 2);
                    path.lineTo(pieceBitmap.getWidth(), pieceBitmap.getHeight());
                }

                // Bottom side
                if (row == rows - 1) {
                    path.lineTo(offsetX, pieceBitmap.getHeight());
                } else {
                    // Traversed right to left; the bottom edge is notched inward, matching the top
                    // tab of the piece below.
                    path.lineTo((pieceBitmap.getWidth() - offsetX) / 3 * 2 + offsetX, pieceBitmap.getHeight());
                    path.cubicTo((pieceBitmap.getWidth() - offsetX) / 6 * 5 + offsetX, pieceBitmap.getHeight() - bumpSize,
                            offsetX + (pieceBitmap.getWidth() - offsetX) / 6, pieceBitmap.getHeight() - bumpSize,
                            offsetX + (pieceBitmap.getWidth() - offsetX) / 3, pieceBitmap.getHeight());
                    path.lineTo(offsetX, pieceBitmap.getHeight());
                }

                // Left side
                if (col == 0) {
                    path.close();
                } else {
                    // Left edges past the first column bulge outward into the overlap margin,
                    // mirroring the right-side notch of the piece to the left.
                    path.lineTo(offsetX, (pieceBitmap.getHeight() - offsetY) / 3 * 2 + offsetY);
                    path.cubicTo(offsetX - bumpSize, (pieceBitmap.getHeight() - offsetY) / 6 * 5 + offsetY,
                            offsetX - bumpSize, (pieceBitmap.getHeight() - offsetY) / 6 + offsetY,
                            offsetX, offsetY + (pieceBitmap.getHeight() - offsetY) / 3);
                    path.close();
                }

                // Mask the piece bitmap with the piece shape
                Paint paint = new Paint();
                paint.setColor(0xFF000000);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(path, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(pieceBitmap, 0.0F, 0.0F, paint);

                // Light outer border
                Paint lightBorder = new Paint();
                lightBorder.setColor(0x80FFFFFF);
                lightBorder.setStyle(Paint.Style.STROKE);
                lightBorder.setStrokeWidth(8.0F);
                canvas.drawPath(path, lightBorder);

                // Dark inner border
                Paint darkBorder = new Paint();
                darkBorder.setColor(0x80000000);
                darkBorder.setStyle(Paint.Style.STROKE);
                darkBorder.setStrokeWidth(3.0F);
                canvas.drawPath(path, darkBorder);

                // Replaces the rectangular bitmap set above with the shaped one.
                piece.setImageBitmap(puzzlePieceBitmap);
                pieceList.add(piece);
                // Advances by the cell size, not the bitmap width, so the overlap never shifts the
                // grid.
                xCoord += pieceWidth;
            }
            yCoord += pieceHeight;
        }
        return pieceList;
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable holding one, without copying;
     * otherwise renders the drawable into a new ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Drawables without a size are drawn onto a single pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole bitmap before drawing, so the drawable fills it instead of
        // using whatever bounds it had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rotates by angle degrees; Bitmap.createBitmap with the matrix sizes the result to the
     * rotated bounds, so 90 and 270 swap width and height, and the last argument turns on
     * filtering.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * The picture is loaded before the buttons exist; the default rows and cols of 3 already match
     * the first button, which is created selected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jigsaw_puzzle_select_difficulty);
        ActivityBootstrap std = new ActivityBootstrap(JigsawPuzzleSelectDifficultyActivity.this);
        std.unbindActivity(this);

        puzzleImage = (ImageView) findViewById(R.id.image_jigsaw);

        Intent intent = getIntent();
        // The start button forwards the same three image keys read here, but not assetName.
        assetName = intent.getStringExtra("assetName");
        imageUrl = intent.getStringExtra("url-image");
        photoPath = intent.getStringExtra("currentPhotoPath");
        currentPhotoUri = intent.getStringExtra("currentPhotoUri");

        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the image source and the rows and cols currently chosen through the
                // difficulty buttons.
                Intent homeIntent = new Intent(getApplicationContext(), JigsawPuzzleActivity.class);
                homeIntent.putExtra("url-image", imageUrl);
                homeIntent.putExtra("currentPhotoPath", photoPath);
                homeIntent.putExtra("currentPhotoUri", currentPhotoUri);
                homeIntent.putExtra("cols", cols);
                homeIntent.putExtra("rows", rows);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

            }
        });
        loadImage(assetName);
        createDifficultyButtons();
    }
}
