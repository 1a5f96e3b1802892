/*
 * Runs a sliding-tile puzzle: it picks an image source from the launching intent, cuts the image
 * into square tiles with one black blank, shuffles them into a solvable order and lays them out in
 * a GridLayout. The shared tiles list is the board: a tile's list position is the cell it
 * occupies, its tag is its home cell, and emptyIndex tracks where the blank is. Each click that
 * slides a tile swaps two list entries and rebuilds every grid child. When all tags match their
 * positions, confetti and a sound play, and a finish dialog with a medium-rectangle ad appears
 * four seconds later.
 */
package br.com.peldafen.bibliasagrada.almeida.game.sliding_puzzle.activity;

import app.util.ActivityLauncher;
import app.util.AdConfig;
import app.util.NetworkChecker;
import app.util.ToastUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.ActivityBootstrap;
import ads.AdPreloadManager;

import config.AdUnitIds;

import jigsaw.PuzzlePiece;

import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

public class SlidingPuzzleActivity extends BaseActivity {
    /**
     * Raw list of PuzzlePiece views; an empty list means no image has been loaded yet.
     */
    private List tiles = new ArrayList<>();
    /**
     * rows and cols are only read to supply the default for gridSize; tileSize stays 0 until the
     * posted layout callback in onCreate sets it.
     */
    private int rows = 3, cols = 3, tileSize;
    private int gridSize = 4; // padrão
    private SoundPool soundPool;
    private int soundId;
    private GridLayout gridLayout;
    private String imageUrl = null, photoPath = null, photoUri = null, assetName = null;
    /**
     * List index of the blank tile, kept equal to the position of the tile tagged
     * gridSize*gridSize-1; it is -1 until setPuzzleBitmap finds that tile.
     */
    private int emptyIndex = -1;
    private boolean active = true;
    private ImageView previewImage;
    private Button hintButton;
    private AlertDialog finishDialog;
    private KonfettiView konfettiView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_sliding_puzzle);
        new ActivityBootstrap(this).init();
        new ActivityBootstrap(this).attach(this);

        // With a single stream, starting a new slide sound while one is still playing cuts off the
        // older one instead of mixing them.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .build();
        soundId = soundPool.load(this, R.raw.tile_slide, 1);

        // Views
        gridLayout = findViewById(R.id.gridLayout);
        hintButton = findViewById(R.id.hint);
        previewImage = findViewById(R.id.previewImage);

        // Intent extras
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("url-image");
        photoPath = intent.getStringExtra("currentPhotoPath");
        photoUri = intent.getStringExtra("currentPhotoUri");
        assetName = intent.getStringExtra("assetName");

        // gridSize padrão: número de colunas
        rows = intent.getIntExtra("rows", 3);
        cols = intent.getIntExtra("cols", 3);
        // The board is always square, so gridSize sets both dimensions; without a "gridSize" extra
        // it falls back to cols, which itself defaults to 3.
        gridSize = intent.getIntExtra("gridSize", cols);

        gridLayout.setColumnCount(gridSize);
        gridLayout.setRowCount(gridSize);

        // Esconde o botão (hint) por enquanto, se a origem é URL, URI, Asset etc...
        if (imageUrl != null || photoPath != null || photoUri != null || assetName != null) {
            hintButton.setVisibility(View.GONE);
        }

        // Carrega imagem principal
        gridLayout.post(new Runnable() {
            @Override
            public void run()
            {
                // Posting defers this until the grid has been laid out, because width and height
                // read earlier would be 0. Example: a 900x1200 grid with gridSize 3 gives tileSize
                // min(900,1200)/3 = 300.
                tileSize = Math.min(gridLayout.getWidth(), gridLayout.getHeight()) / gridSize;
                loadImage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // releaseResources is null-guarded and can run more than once, so calling it here after
        // onMyBackPressed is harmless.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onMyBackPressed()
    {
        // Frees the sound pool, confetti and dialog before the exit animation; afterwards
        // moveTileToEmpty skips playback because soundPool is null.
        releaseResources();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_rigth);
    }

    private boolean isSolved()
    {
        // Solved means every list position holds the tile whose tag equals that position,
        // including the blank in the last cell.
        for (int i = 0; i < tiles.size(); i++) {
            if ((int) ((PuzzlePiece) tiles.get(i)).getTag() != i) return false;
        }
        return true;
    }

    /**
     * Cells are adjacent only if they share a row and their columns differ by 1, or the reverse.
     * Example with gridSize 4: index 7 (row 1, col 3) and empty 8 (row 2, col 0) are consecutive
     * indices but not adjacent. The blank's own index differs by 0, so clicking the blank does
     * nothing.
     */
    private boolean isAdjacentToEmpty(int index) {
        int row = index / gridSize;
        int col = index % gridSize;
        int emptyRow = emptyIndex / gridSize;
        int emptyCol = emptyIndex % gridSize;

        return (row == emptyRow && Math.abs(col - emptyCol) == 1) ||
               (col == emptyCol && Math.abs(row - emptyRow) == 1);
    }

    private void celebrate() {
        startConfetti();
    }

    private void startConfetti() {
        // Removing any earlier confetti view first keeps repeated wins from stacking overlays.
        stopConfetti();

        Resources resources = getResources();
        KonfettiView view = new KonfettiView(this);

        // Emits for 5 seconds, at most 50 particles, spread 90 degrees around 270 and launched
        // from relative coordinates spanning the whole top edge (x 0 to 1, y 0).
        final EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS).max(50);
        view.start(
                new PartyFactory(emitterConfig).angle(270).spread(90).setSpeedBetween(1f, 5f).timeToLive(2000L).shapes(new Shape.Rectangle(0.2f)).sizes(
                        new Size(24, 5f, 0.2f)
                ).position(0.0, 0.0, 1.0, 0.0).build()
        );

        // The view is added on top of the activity's content root, so it covers the puzzle without
        // changing the layout file.
        ViewGroup parent = findViewById(android.R.id.content);
        parent.addView(view);
        konfettiView = view;
    }

    private void stopConfetti() {
        if(konfettiView != null) {
            try {
                // Errors while stopping are only printed, and the field is cleared regardless, so
                // a failed stop never leaves a stale reference.
                konfettiView.stopGracefully();
                ViewGroup parent = (ViewGroup) konfettiView.getParent();
                if (parent != null) {
                    parent.removeView(konfettiView);
                }
            } catch (Throwable e) {e.printStackTrace();}
            konfettiView = null;
        }
    }

    private void playCompletionSoundEffect() {
        // A new player is created for each win and releases itself in the completion callback, so
        // none needs to be kept in a field.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.btn_makeitso);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mp.start();
    }

    private void releaseResources()
    {
        // Nulling the field after release keeps a second call from releasing the pool twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        stopConfetti();
        dismissFinishDialog();
    }

    private void rebuildGrid() {
        // Rebuilding from scratch keeps each view's row, column and click index in sync with its
        // new list position after every swap.
        gridLayout.removeAllViews();
        for (int i = 0; i < tiles.size(); i++) {
            PuzzlePiece v = (PuzzlePiece) tiles.get(i);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(i / gridSize),
                    GridLayout.spec(i % gridSize)
            );
            // Size is fixed per tile rather than stretched, so the board measures
            // tileSize*gridSize on each side.
            params.width = tileSize;
            params.height = tileSize;
            params.setMargins(0, 0, 0, 0);
            v.setLayoutParams(params);

            // Captures the position at build time; it stays correct because every move triggers
            // another rebuild that installs new listeners.
            final int index = i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The adjacency test is repeated here so clicks on non-neighbours, including
                    // the blank itself, never reach the solved check.
                    if (isAdjacentToEmpty(index)) {
                        moveTileToEmpty(index);
                        if (isSolved()) {
                            celebrate();

                            playCompletionSoundEffect();

                            // The 4000 ms delay lets the confetti and completion sound run before
                            // the dialog covers the board.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    showFinishGameDialog();
                                }
                            }, 4000);
                        }
                    }
                }
            });

            gridLayout.addView(v);
        }
    }

    private void moveTileToEmpty(int index) {
        if (!isAdjacentToEmpty(index)) return;

        // Swapping list entries moves the tile into the blank's cell and the blank into the
        // clicked cell, so emptyIndex becomes the clicked index.
        Collections.swap(tiles, index, emptyIndex);
        emptyIndex = index;
        if (soundPool != null) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        // Visual state follows the list only through this rebuild; skipping it would leave the
        // screen out of date with the board.
        rebuildGrid();
    }

    private boolean isSolvable() {
        // Copies tags in board order so the parity check works on home-cell numbers, not views.
        List flat = new ArrayList<>();
        for (PuzzlePiece v : (List<PuzzlePiece>) tiles) {
            flat.add((int) v.getTag());
        }

        int invCount = 0;
        for (int i = 0; i < flat.size() - 1; i++) {
            for (int j = i + 1; j < flat.size(); j++) {
                // Counts pairs that appear in the wrong order while ignoring the blank's tag.
                // Example with gridSize 3: tags starting 1,0 with the rest in order give one
                // inversion, which is odd, so the shuffle is rejected.
                if ((int) flat.get(i) > (int) flat.get(j) && (int) flat.get(j) != gridSize * gridSize - 1
                        && (int) flat.get(i) != gridSize * gridSize - 1) {
                    invCount++;
                }
            }
        }

        // On odd widths only inversion parity decides solvability.
        if (gridSize % 2 == 1) {
            return invCount % 2 == 0;
        } else {
            // Linha do bloco vazio na ordem embaralhada atual
            int emptyRow = flat.indexOf(gridSize * gridSize - 1) / gridSize;
            // On even widths the blank's 0-based row from the top is added. Example with gridSize
            // 4: 3 inversions and the blank in row 2 give 5, which is odd, so the board is
            // accepted.
            return (invCount + emptyRow) % 2 == 1;
        }
    }

    private void setPuzzleBitmap(Bitmap original) {
        // Also catches a grid measured as 0, which would make tileSize 0 and the bitmap sizes
        // below invalid.
        if (original == null || tileSize <= 0) {
            // Caso a imagem não carregue ou tileSize seja inválido, avise o usuário
            Toast.makeText(this, "Erro ao carregar imagem", Toast.LENGTH_SHORT).show();
            return;
        }

        // ---- Defina o tamanho do preview (auto em relação ao tamanho da tela) ----
        // A largura é 60% da tela, e a altura mantém a proporção.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1080-pixel-wide screen the preview is 648 pixels wide.
        int previewW = (int) (screenWidth * 0.60); // 60% da largura

        // Descobrir a proporção da imagem original
        double ratio = (double) original.getHeight() / original.getWidth();
        // Keeps the source aspect ratio for the preview only. Example: an 800x600 image gives
        // ratio 0.75 and a height of 486; the puzzle itself is scaled to a square below.
        int previewH = (int) (ratio * previewW);

        // Ajusta o layout params para ter width e height definidos
        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
        lp.width = previewW;
        lp.height = previewH;
        previewImage.setLayoutParams(lp);

        // ---- Redimensiona a imagem para exibir o "preview" com linhas ----
        drawGridLines(original, previewW, previewH);

        // ---- Agora, partimos a imagem em blocos (tiles) ----
        gridLayout.removeAllViews();
        // Clearing both the views and the list lets a second load replace the board instead of
        // appending to it.
        tiles.clear();

        // Redimensionar a imagem original para o tamanho total do grid
        int gridPixelSize = tileSize * gridSize;
        // Example: tileSize 300 and gridSize 3 scale the image to 900x900, so every crop below
        // lies inside it.
        Bitmap scaled = Bitmap.createScaledBitmap(original, gridPixelSize, gridPixelSize, true);

        // Gera todas as peças, exceto a última (pois ficará vazia)
        for (int i = 0; i < gridSize * gridSize - 1; i++) {
            // Cell i maps to row i/gridSize and column i%gridSize, the same mapping rebuildGrid
            // and isAdjacentToEmpty use.
            int row = i / gridSize;
            int col = i % gridSize;

            // Cria o pedaço individual
            Bitmap part = Bitmap.createBitmap(scaled, col * tileSize, row * tileSize, tileSize, tileSize);
            Bitmap partWithBorder = addTileBorders(part);

            PuzzlePiece v = new PuzzlePiece(this);
            v.setImageBitmap(partWithBorder);
            // The tag records the home cell and is what isSolved and isSolvable compare against.
            v.setTag(i);
            v.tileHeight = v.tileWidth = tileSize;

            tiles.add(v);
        }

        // A peça vazia (última)
        PuzzlePiece e = new PuzzlePiece(this);
        // The blank is a solid black bitmap of the same size, so it occupies a full cell and moves
        // like any other tile.
        Bitmap b = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        e.setImageBitmap(b);
        // The blank's home is the last cell, so a solved board ends with the blank at the
        // bottom-right.
        e.setTag(gridSize * gridSize - 1);
        e.tileHeight = e.tileWidth = tileSize;
        tiles.add(e);

        // Embaralha mas garante que seja solucionável
        do {
            // Any shuffle that fails the parity test is discarded and redone until a solvable
            // order comes out.
            Collections.shuffle(tiles);
        } while (!isSolvable());

        // Descobre onde está o bloco vazio (tag igual gridSize*gridSize-1)
        for (int i = 0; i < tiles.size(); i++) {
            // Shuffling moves the blank, so its position has to be found again before any click
            // can be judged.
            if ((int) ((PuzzlePiece) tiles.get(i)).getTag() == gridSize * gridSize - 1) {
                emptyIndex = i;
                break;
            }
        }

        // Reconstroi o grid com as peças
        rebuildGrid();
    }

    private void loadImage() {
        // Sources are checked in a fixed order, and only the first non-null extra is used: URL,
        // then file path, then URI, then asset name, then the bundled drawable.
        if (imageUrl != null) {
            loadFromUrl(imageUrl);
        }
        else if (photoPath != null) {
            loadFromFileInBackground(photoPath);
        }
        else if (photoUri != null) {
            loadFromUri(photoUri);
        }
        else if (assetName != null) {
            loadFromAsset(assetName);
        }
        else {
            // Se não houver nada, imagem padrão
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.jesus);
            setPuzzleBitmap(b);
        }
    }

    private void loadFromUrl(final String url) {
        // Utiliza Glide
        Glide.with(this)
                .asBitmap()
                .load(url)
                .listener(new RequestListener() {
                    // Failure only shows a toast, and only while the activity is alive; no board
                    // is built in that case.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                ToastUtils.showShortBottom(SlidingPuzzleActivity.this, "Failed to load image");
                            }
                        });
                        // Returning false lets Glide finish its own failure handling after the
                        // toast.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        final Bitmap bmp = (Bitmap) resource;
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                setPuzzleBitmap(bmp);
                            }
                        });
                        // Returning true marks the result as handled, since submit() has no view
                        // target to receive the bitmap.
                        return true;
                    }
                })
                .submit();
    }

    // 1) Carregar imagem a partir de ASSET
    private void loadFromAsset(final String assetFileName) {
        // Same listener pattern as loadFromUrl, but with a plain string model, which Glide
        // resolves through its own loaders.
        Glide.with(this)
                .asBitmap()
                .load(assetFileName) // Ex: "images/minha_foto.jpg"
                .listener(new RequestListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
                    {
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                ToastUtils.showShortBottom(SlidingPuzzleActivity.this, "Failed to load image");
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                    {
                        // setPuzzleBitmap touches views, so the bitmap is handed to the UI thread
                        // whichever thread delivered it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPuzzleBitmap(resource);
                            }
                        });

                        return true;
                    }
                }).submit();
    }

    // 3) Carregar imagem a partir de URI
    private void loadFromUri(final String uri) {
        // The string extra is parsed into a Uri so Glide loads it as content rather than as a
        // plain string.
        Glide.with(this)
                .asBitmap()
                .load(Uri.parse(uri))
                .listener(new RequestListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource)
                    {
                        runOnUiThread(() -> {
                            if (!isFinishing() && !isDestroyed()) {
                                ToastUtils.showShortBottom(SlidingPuzzleActivity.this, "Failed to load image");
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setPuzzleBitmap(resource);
                            }
                        });

                        return true;
                    }
                }).submit();
    }

    // 2) Carregar imagem a partir de ARQUIVO
    public static Bitmap rotateImage(Bitmap source, float angle) {
        // Example: 90 degrees turns a 4000x3000 bitmap into 3000x4000, since createBitmap sizes
        // the result to the rotated bounds.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Decoding and reading EXIF from disk run on a new thread, off the UI thread; results return
     * through runOnUiThread.
     */
    private void loadFromFileInBackground(final String path) {
        // Usa uma Thread
        new Thread(() -> loadAndRotateFile(path)).start();
    }

    /** Método auxiliar que lê e rotaciona a imagem e finaliza com onBitmapLoaded/onImageLoadFailed */
    private void loadAndRotateFile(String path) {
        // Only IOException from reading EXIF is caught here; it is reported through
        // onImageLoadFailed.
        try {
            // A) Lê a imagem
            Bitmap bmp = BitmapFactory.decodeFile(path, new BitmapFactory.Options());

            // B) Ajusta rotação com EXIF (se necessário)
            ExifInterface exif = new ExifInterface(path);
            // Orientations other than the three rotations, including mirrored ones and undefined,
            // leave the bitmap as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bmp = rotateImage(bmp, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bmp = rotateImage(bmp, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bmp = rotateImage(bmp, 270);
                    break;
            }

            // C) Entrega o resultado final
            final Bitmap finalBmp = bmp;
            // The result is copied into a final local because the lambda cannot capture bmp, which
            // is reassigned above.
            runOnUiThread(() -> onBitmapLoaded(finalBmp));

        } catch (IOException e) {
            // Em caso de erro, retorna onImageLoadFailed
            runOnUiThread(() -> onImageLoadFailed(e));
        }
    }

    /** Chamado quando a imagem foi decodificada/rotacionada com sucesso. */
    private void onBitmapLoaded(Bitmap bitmap) {
        // The file thread can finish after the activity closes, so the result is dropped rather
        // than applied to dead views.
        if (isFinishing() || isDestroyed()) return;
        setPuzzleBitmap(bitmap);
    }

    /** Chamado quando ocorre erro na leitura do arquivo. */
    private void onImageLoadFailed(IOException e) {
        // Same lifetime check as onBitmapLoaded; the toast shows the exception's localized
        // message.
        if (isFinishing() || isDestroyed()) return;
        ToastUtils.showShortBottom(SlidingPuzzleActivity.this, e.getLocalizedMessage());
    }

    // Aplica a imagem no preview, escalando para o tamanho do ImageView
    private void drawGridLines(Bitmap original, int width, int height) {
        if (original == null) return;

        // The source is first scaled to the preview size so the cell crops below line up with the
        // preview dimensions.
        Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);
        Bitmap gridBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gridBmp);
        // Integer division can leave a few pixels uncovered. Example: width 648 and height 486
        // with gridSize 3 give 216x162 cells.
        int pieceW = width / gridSize;
        int pieceH = height / gridSize;

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);

        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                int index = row * gridSize + col;
                // The last cell is skipped so the preview shows the blank position as empty,
                // matching the puzzle's missing tile.
                if (index == gridSize * gridSize - 1) continue;

                int x = col * pieceW;
                int y = row * pieceH;
                Bitmap part = Bitmap.createBitmap(scaled, x, y, pieceW, pieceH);
                canvas.drawBitmap(part, x, y, null);
                canvas.drawRect(x, y, x + pieceW, y + pieceH, paint);
            }
        }

        // Only the gridded copy is shown; the scaled source and the per-cell crops serve only to
        // draw it.
        previewImage.setImageBitmap(gridBmp);
    }

    private Bitmap addTileBorders(Bitmap tile) {
        // The tile is redrawn onto a new tileSize bitmap so the borders are added without changing
        // the cropped part.
        Bitmap b = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawBitmap(tile, 0, 0, null);

        Paint p = new Paint();
        p.setColor(0x80FFFFFF); // Branco translúcido
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(4);
        // Rectangle strokes are centred on the edges, so part of each stroke falls outside the
        // bitmap and only the inner part shows.
        c.drawRect(0, 0, tileSize, tileSize, p);

        Paint p2 = new Paint();
        p2.setColor(0x80000000); // Preto translúcido
        p2.setStyle(Paint.Style.STROKE);
        p2.setStrokeWidth(2);
        // The thinner dark stroke is drawn over the light one, leaving a light rim outside a dark
        // line on every edge.
        c.drawRect(0, 0, tileSize, tileSize, p2);

        return b;
    }

    private void dismissFinishDialog() {
        // The reference is cleared only when the dialog was still showing at the time of the call.
        if (finishDialog != null && finishDialog.isShowing()) {
            finishDialog.dismiss();
            finishDialog = null;
        }
    }

    public void loadMediumBanner(@NonNull AlertDialog finishDialog)
    {
        // Layout customizado para o anúncio
        @SuppressLint("InflateParams") View customLayout = getLayoutInflater().inflate(R.layout.ad_custom_banner_mopub, null);

        // Both views are looked up with null checks, so a layout that lacks either of them still
        // works.
        LinearLayout bannerContainer = customLayout.findViewById(R.id.banner_container_mopub);
        TextView adLabel = customLayout.findViewById(R.id.ad_label_mopub);

        if(adLabel != null)
        {
            adLabel.setVisibility(View.INVISIBLE);
        }

        if(bannerContainer != null)
        {
            // Antes de montar, verificamos se já há algo no cache:
            AdPreloadManager manager = AdPreloadManager.getInstance(getApplicationContext());
            long before = System.currentTimeMillis();
            // A preloaded medium-rectangle banner is used when available; otherwise one is built
            // and requested here.
            AdView cached = manager.peekMrectBanner();

            // A view can have only one parent, so a cached banner still attached elsewhere is
            // detached before being added.
            if (cached != null) {
                // Usa o banner pré-carregado
                if (cached.getParent() != null) {
                    ((ViewGroup) cached.getParent()).removeView(cached);
                }
                bannerContainer.addView(cached);
            } else {
                // Se não houver, carrega on-the-fly:
                AdView newMediumbanner = new AdView(this);

                // Size and unit id are set before loadAd, which needs both to make the request.
                newMediumbanner.setAdSize(AdSize.MEDIUM_RECTANGLE);
                newMediumbanner.setAdUnitId(AdUnitIds.getMediumBannerId(this));
                bannerContainer.addView(newMediumbanner);

                boolean shouldShowNotRelevantAds = getSPUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
                Bundle extras = new Bundle();

                // Test device ids are applied globally through MobileAds before this request is
                // built.
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(getTestDevices())
                        .build();

                MobileAds.setRequestConfiguration(requestConfiguration);

                shouldShowNotRelevantAds = getSPUtil().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
                // When the stored preference is true, the request carries the npa extra with the
                // value "1".
                if (shouldShowNotRelevantAds) {
                    extras.putString("npa", "1");
                }

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                newMediumbanner.loadAd(adRequest);
            }
        }

        // The banner layout becomes the dialog body; this runs before show(), so the view is in
        // place when the dialog appears.
        finishDialog.setView(customLayout);
    }

    @NonNull
    public static List<String> getTestDevices() {
        // Builds a fresh mutable list on each call and returns it with every id appended.
        List<String> testDeviceIds = new ArrayList<>(Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB"));
        AdConfig.setTestDevices(testDeviceIds);

        // Todos os seus dispositivos de teste
        testDeviceIds.add("F111C0A6BADF5843DADF9A2857511947");
        testDeviceIds.add("63C5246E6555475C7192DC770177C500");
        testDeviceIds.add("554F55313C3407482C972B811F27A846");
        testDeviceIds.add("49BAF01A088DFF00A8E233AAA869C276");
        testDeviceIds.add("98A8367F2200719DEAD1328764FD9649");
        testDeviceIds.add("B4CCA8F6FBB5051C07FCF70118D4BEC6");
        testDeviceIds.add("6AF8964C726CEE73179D065F4FFC6BE7");

        return testDeviceIds;
    }

    public void showFinishGameDialog() {
        // The call arrives from a delayed handler, so the activity may already be closing by the
        // time it runs.
        if (isFinishing()) return;

        // Each win creates a new dialog and overwrites the field that dismissFinishDialog reads.
        finishDialog = new AlertDialog.Builder(this).create();

        // Not cancelable, so the player has to leave through one of the two buttons.
        finishDialog.setCancelable(false);

        LayoutInflater inflaterTitle = LayoutInflater.from(this);
        View titleView = inflaterTitle.inflate(R.layout.dialog_title_game_puzzle, null);

        LinearLayout titleBackground = titleView.findViewById(R.id.dialog_game_puzzle_title_background);
        titleBackground.setBackgroundColor(getSavedThemeColor());

        TextView titleTextView = titleView.findViewById(R.id.dialog_game_puzzle_title_textview);
        titleTextView.setText(getString(R.string.dialog_game_puzzle_menu_end_title));

        // Must run before show(), since it installs the dialog's content view.
        loadMediumBanner(finishDialog);

        finishDialog.setCustomTitle(titleView);

        // Back dismisses the dialog and opens the game gallery.
        finishDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.strings_go_to_back_title), (dialog, which) -> {
            if (finishDialog != null && finishDialog.isShowing()) {
                finishDialog.dismiss();

                ActivityLauncher.callActivity(SlidingPuzzleActivity.this, GameGalleryActivity.class);
            }
        });

        // Play again dismisses the dialog and opens the sliding-puzzle menu to start a new round.
        finishDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.strings_play_again_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ActivityLauncher.callActivity(SlidingPuzzleActivity.this, SlidingPuzzleMenuActivity.class);
            }
        });

        // Infla o layout personalizado do painel de game-over
        LayoutInflater inflaterContent = LayoutInflater.from(this);
        View customView = inflaterContent.inflate(R.layout.content_end_view_puzzle, null);

        // Configura referências (ex.: Button btnKeepExploring, btnShare, etc.)
        Button btnKeepExploring = customView.findViewById(R.id.btnKeepExploring);
        Button btnShare = customView.findViewById(R.id.btnShare);

        // Se desejar remover ou não usar
        if (btnKeepExploring != null) {
            btnKeepExploring.setVisibility(View.GONE);
        }
        if (btnShare != null) {
            btnShare.setVisibility(View.GONE);
        }

        // Verificar conexão para possivelmente esconder layout de erro
        LinearLayout networkErrorLayout = customView.findViewById(R.id.network_error_layout);
        if (!NetworkChecker.hasInternetConnection(this) && networkErrorLayout != null) {
            networkErrorLayout.setVisibility(View.GONE);
        }

        // Checked again right before showing, because the dialog setup above runs while the
        // activity may be closing.
        if (!isFinishing() && !isDestroyed()) {
            if (finishDialog != null) {
                finishDialog.show();

                // Dialog buttons only exist once show() has run, so their theme colour is applied
                // here and not while building.
                Button buttonPositive = finishDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (buttonPositive != null) {
                    buttonPositive.setTextColor(getSavedThemeColor());
                }

                Button buttonNegative = finishDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonNegative != null) {
                    buttonNegative.setTextColor(getSavedThemeColor());
                }
            }
        }
    }
}
