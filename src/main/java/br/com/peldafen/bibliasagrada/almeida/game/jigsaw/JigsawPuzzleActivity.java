/*
 * Runs a jigsaw puzzle screen: it reads the grid size and one image source from the launching
 * intent, shows that image in the image view, then cuts the displayed image into rows by cols
 * shaped piece views and scatters them along the bottom of the layout. Image loading always
 * finishes in a callback that calls scatterPieces, which calls createPieces and fills the shared
 * pieces field. checkWin then reads that field, through the public checkGameOver entry point. A
 * win shows confetti, plays a sound and, four seconds later, opens a dialog holding a
 * medium-rectangle ad, which offers leaving or playing again.
 */
package br.com.peldafen.bibliasagrada.almeida.game.jigsaw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import ads.AdPreloadManager;

import app.util.ActivityLauncher;
import app.util.NetworkChecker;
import app.util.ToastUtils;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jigsaw.PieceTouchListener;
import jigsaw.PuzzlePiece;

import nl.dionsegijn.konfetti.core.PartyFactory;
import nl.dionsegijn.konfetti.core.emitter.Emitter;
import nl.dionsegijn.konfetti.core.emitter.EmitterConfig;
import nl.dionsegijn.konfetti.core.models.Shape;
import nl.dionsegijn.konfetti.core.models.Size;
import nl.dionsegijn.konfetti.xml.KonfettiView;

public class JigsawPuzzleActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jigsaw);
		AdPreloadManager.getInstance(getApplicationContext()).showBanner(this);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		imageView = (ImageView) findViewById(R.id.imageView);
		Intent  extras = getIntent();
		String assetName = extras.getStringExtra("assetName");
		// Missing extras fall back to 3, giving a 3 by 3 grid of 9 pieces. In createPieces, rows
		// counts the pieces stacked vertically and cols the pieces across.
		cols = extras.getIntExtra("cols", 3);
		rows = extras.getIntExtra("rows", 3);
		imageUrl = extras.getStringExtra("url-image");
		currentPhotoPath = extras.getStringExtra("currentPhotoPath");
		currentPhotoUri = extras.getStringExtra("currentPhotoUri");

		// A URL takes precedence over the path and URI extras, and loadFromUrl scatters the pieces
		// itself once the image arrives.
		if (imageUrl != null) {
			loadFromUrl(imageUrl, imageView);
		} else {
			// The remaining sources are handled inside the listener's ready callback rather than
			// directly. Glide resolves the target view's size before loading, so by then
			// loadFromFile and scatterPieces can use real view and layout dimensions.
			Glide.with(this)
					.load(R.drawable.empty_photo)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							// Returning false lets Glide treat the failure in its usual way. In
							// that case no pieces are ever created.
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// With an asset name present, the asset is decoded into the view,
							// and the pieces are scattered from it.
							if (assetName != null) {
								loadFromAssets(assetName, imageView);
								scatterPieces(layout);
							} else if(currentPhotoPath != null) {
									loadFromFile(currentPhotoPath, imageView);
									scatterPieces(layout);
							}	else if (currentPhotoUri != null) {
								imageView.setImageURI(Uri.parse(currentPhotoUri));

									/*
									 * Criamos as peças através da imagem corrente
									 */
								scatterPieces(layout);
							}
							// Returning true tells Glide the result was handled, so it does not
							// put the placeholder drawable on the view over the image set by the
							// branches above.
							return true;
						}
					}).into(imageView);
		}
	}

	@Override
	public void onMyBackPressed() {
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
	}

	public void checkGameOver() {
		checkWin();
	}

	/*
	 * Verifica se a situação em que o usuário colocou todas as peças corretamente
	 */
	private boolean checkWin() {
		// Any piece that can still move means the puzzle is unsolved. An empty list skips the loop
		// and counts as solved.
		for (PuzzlePiece piece : pieces) {
			if (piece.draggable)
				return false;
		}

		showConfetti();
		playFinishSound();
		// The handler binds to the calling thread's looper, so the dialog opens on the UI thread.
		// The 4000 ms delay leaves the confetti and sound running before the dialog covers the
		// screen.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showExitDialog();
			}

		}, 4000);
		return true;
	}

	private void playFinishSound() {
		// create returns a player that is already prepared, which is why start can follow
		// immediately without a prepare call.
		MediaPlayer mp = MediaPlayer.create(this, R.raw.finish);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
	}

	/*
	 * Roda a Bitmap, passando como parâmetro o angulo.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotation is about the origin, and createBitmap shifts the result into positive space. A
		// quarter turn swaps the dimensions, so a 400x300 source becomes 300x400, and filtering
		// smooths the resampled pixels.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/*
	 * Carrega a imagem através do arquivo
	 */
	private void loadFromFile(String path, ImageView view) {
		final int width = view.getWidth();
		final int height = view.getHeight();

		Bitmap bMap;

		BitmapFactory.Options options;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// The first pass reads only the dimensions, without allocating pixels, so the sample size
		// can be chosen before the real decode.
		BitmapFactory.decodeFile(path, options);
		int actualWidth = options.outWidth;
		int actualHeight = options.outHeight;
		// Taking the smaller ratio keeps the decoded image at least as large as the view on one
		// axis. For a 4000x3000 photo in a 1000x800 view, the ratios are 4 and 3, giving 3. The
		// decoder rounds that down to a power of two, 2, and produces 2000x1500. A ratio of 0,
		// from an image smaller than the view, is treated as 1.
		int sample = Math.min(actualWidth / width, actualHeight / height);

		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPurgeable = true;
		bMap = BitmapFactory.decodeFile(path, options);
		int rotate = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			/*
			 * Realiza o tratamento da orientaçãñ
			 */
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					bMap = rotateBitmap(bMap, rotate);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					bMap = rotateBitmap(bMap, rotate);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					bMap = rotateBitmap(bMap, rotate);
					break;
				default:
					break;
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, a message is shown, and the already decoded,
			// unrotated bitmap is still set on the view below.
			ToastUtils.showShortBottom(this, e.getLocalizedMessage());
		}
		view.setImageBitmap(bMap);
	}

	/*
	 * Carrega a imagem para a view através dos assets
	 */
	private void loadFromAssets(String path, ImageView view) {
		final int width = view.getWidth();
		final int height = view.getHeight();
		AssetManager am = getAssets();
		final InputStream is;
		try {
			is = am.open("img/" + path);

			BitmapFactory.Options options;

			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The Rect is the padding output argument. Like the file loader, this first pass reads
			// bounds only, to derive the sample size.
			BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);
			int actualWidth = options.outWidth;
			int actualHeight = options.outHeight;
			int sample = Math.min(actualWidth / width, actualHeight / height);
			// The stream was consumed by the bounds pass, so it is rewound here to decode the
			// pixels from the start.
			is.reset();

			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			options.inPurgeable = true;
			Bitmap bMap = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);
			view.setImageBitmap(bMap);
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtils.showShortBottom(this, e.getLocalizedMessage());
		}

	}

	/*
	 * Carrega a imagem para a view através da url
	 */
	private void loadFromUrl(String urlImage, ImageView view) {
		final ImageView imageView = view;
		Glide.with(this).load(urlImage).listener(new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				// Because this callback returns true, Glide does not set the drawable itself, so
				// it is set here before the pieces are cut from it.
				imageView.setImageDrawable(resource);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);

				scatterPieces(layout);
				return true;
			}
		}).into(imageView);

	}

	/*
	 * Cria as peças e realiza o corte no formato do quebra cabeças
	 */
	private ArrayList<PuzzlePiece> createPieces() {
		int numXPieces = rows;
		int numYPieces = cols;
		int numPieces = numXPieces * numYPieces;

		ImageView view = (ImageView) findViewById(R.id.imageView);

		ArrayList<PuzzlePiece> pieces = new ArrayList<PuzzlePiece>(numPieces);

		// The pieces are cut from the drawable the view currently shows. If the view has none, the
		// loops are skipped and an empty list is returned.
		BitmapDrawable drawablePuzzle = (BitmapDrawable) view.getDrawable();

		if (drawablePuzzle != null) {
			Bitmap bmpOriginal = drawablePuzzle.getBitmap();
			int bounds[] = getImageBounds(view);
			int left = bounds[0];
			int top = bounds[1];
			int width = bounds[2];
			int height = bounds[3];
			// Negative offsets mean the displayed image overflows the view. Trimming |left| from
			// each side and |top| from the top and bottom keeps only the visible part. A 1200x900
			// display in a 1000x900 view gives left -100, so w is 1000 and the crop starts at x
			// 100.
			left = Math.abs(left);
			top = Math.abs(top);

			int w = width - (2 * left);
			int h = height - (2 * top);
			bmpOriginal = Bitmap.createScaledBitmap(bmpOriginal, width, height, true);
			bmpOriginal = Bitmap.createBitmap(bmpOriginal, left, top, w, h);

			// Integer division drops the remainder. With w 1000 and 3 columns, each piece is 333
			// wide and the last pixel column is never used.
			int pieceWidth = w / numYPieces;
			int pieceHeight = h / numXPieces;

			int currentYPiece = 0;

			for (int i = 0, y = 0; i < numXPieces; i++, y += pieceHeight, currentYPiece++) {

				int currentXPiece = 0;
				for (int j = 0, x = 0; j < numYPieces; j++, x += pieceWidth, currentXPiece++) {
					// pieces after the first row or column reach a third into their neighbour to hold its tab
					int offsetX = 0;
					int offsetY = 0;

					// For example, with pieceWidth 333, every column after the first gets offsetX
					// 111. Its bitmap then starts 111 px left of its cell and is 444 px wide.
					if (currentXPiece > 0) {
						offsetX = pieceWidth / 3;
					}

					if (currentYPiece > 0) {
						offsetY = pieceHeight / 3;
					}

					// bitmap of a single piece
					int pieceX = x - offsetX;
					int pieceY = y - offsetY;
					int pieceW = pieceWidth + offsetX;
					int pieceH = pieceHeight + offsetY;
					Bitmap bmpPuzzle = Bitmap.createBitmap(bmpOriginal, pieceX, pieceY, pieceW, pieceH);

					PuzzlePiece piece = new PuzzlePiece(getApplicationContext());
					piece.setImageBitmap(bmpPuzzle);
					// The solved position in the layout's coordinates is the piece's position
					// within the crop plus the image view's own offset in its parent.
					piece.targetX = pieceX + view.getLeft();
					piece.targetY = pieceY + view.getTop();
					piece.pieceWidth = pieceW;
					piece.pieceHeight = pieceH;

					Bitmap.Config conf = Bitmap.Config.ARGB_8888;
					Bitmap bmp = Bitmap.createBitmap(pieceW, pieceH, conf);
					// mrg is the depth of every tab and notch, taken from the height even for
					// horizontal bulges. For a 333x300 cell, mrg is 75, which fits inside the 111
					// px offset strip that an outward tab bulges into.
					int mrg = (pieceHeight / 4);
					Canvas c = new Canvas(bmp);
					Path p = new Path();
					// Drawing starts at the corner of the piece's own cell inside the enlarged
					// bitmap, and the outline runs clockwise.
					p.moveTo(offsetX, offsetY);
					if (i == 0) {
											/*
											 * Drawning the top line which is straight
											 */
						p.lineTo(bmpPuzzle.getWidth(), offsetY);
					} else {
											/*
											 * Top line with a tab bulging outwards
											 */
						p.lineTo(offsetX + (bmpPuzzle.getWidth() - offsetX) / 3, offsetY);

						// The control points sit mrg above the top edge, into the strip shared
						// with the piece above. That forms a tab matching the bottom notch of that
						// piece.
						p.cubicTo(offsetX + (bmpPuzzle.getWidth() - offsetX) / 6, offsetY
								- mrg, offsetX + (bmpPuzzle.getWidth() - offsetX) / 6 * 5, offsetY
								- mrg, offsetX + (bmpPuzzle.getWidth() - offsetX) / 3 * 2,
								offsetY);

						p.lineTo(bmpPuzzle.getWidth(), offsetY);
					}

					if (j == numYPieces - 1) {
											/*
											 * Right line which is straight
											 */
						p.lineTo(bmpPuzzle.getWidth(), bmpPuzzle.getHeight());
					} else {
											/*
											 * Right line with a notch curving inwards
											 */
						p.lineTo(bmpPuzzle.getWidth(), offsetY + (bmpPuzzle.getHeight() - offsetY) / 3);

						// The control points sit mrg inside the right edge, cutting a notch that
						// the next piece's left tab fills. The curve ends back on the edge at two
						// thirds of the height.
						p.cubicTo(bmpPuzzle.getWidth() - mrg, offsetY
								+ (bmpPuzzle.getHeight() - offsetY) / 6, bmpPuzzle.getWidth() - mrg, offsetY
								+ (bmpPuzzle.getHeight() - offsetY) / 6 * 5, bmpPuzzle.getWidth() + 0,
								offsetY + (bmpPuzzle.getHeight() - offsetY) / 3 * 2);

						p.lineTo(bmpPuzzle.getWidth(), bmpPuzzle.getHeight());
					}

					if (i == numXPieces - 1) {
											/*
											 * Bottom piece which is straight
											 */
						p.lineTo(offsetX, bmpPuzzle.getHeight());
					} else {
											/*
											 * Bottom line with a notch curving inwards
											 */
						p.lineTo(offsetX + (bmpPuzzle.getWidth() - offsetX) / 3 * 2,
								bmpPuzzle.getHeight());

						// This mirrors the top tab of the piece below: the same thirds, but traced
						// right to left and curving up into this piece.
						p.cubicTo(offsetX + (bmpPuzzle.getWidth() - offsetX) / 6 * 5,
								bmpPuzzle.getHeight() - mrg, offsetX + (bmpPuzzle.getWidth() - offsetX)
										/ 6, bmpPuzzle.getHeight() - mrg, offsetX + (bmpPuzzle.getWidth()
										- offsetX) / 3, bmpPuzzle.getHeight());

						p.lineTo(offsetX, bmpPuzzle.getHeight());
					}

					if (j == 0) {
											/*
											 * Left side line which is straight
											 */
						p.close();
					} else {
											/*
											 * Left side with a tab bulging outwards
											 */
						p.lineTo(offsetX, offsetY + (bmpPuzzle.getHeight() - offsetY) / 3 * 2);

						// The tab bulges to offsetX minus mrg, into the strip this piece shares
						// with its left neighbour, so it fits that neighbour's right notch.
						p.cubicTo(offsetX - mrg, offsetY
								+ (bmpPuzzle.getHeight() - offsetY) / 6 * 5, offsetX - mrg, offsetY
								+ (bmpPuzzle.getHeight() - offsetY) / 6, offsetX, offsetY
								+ (bmpPuzzle.getHeight() - offsetY) / 3);
						p.close();
					}

					Paint paint = new Paint();
					paint.setColor(0xFF000000);
					paint.setStyle(Paint.Style.FILL);
					// The shape is first filled opaque. SRC_IN then keeps image pixels only where
					// that fill exists, which masks the rectangular cut to the piece outline.
					c.drawPath(p, paint);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					c.drawBitmap(bmpPuzzle, 0, 0, paint);
					paint = new Paint();
					// A wide translucent white stroke is drawn first, then a thin translucent dark
					// stroke over it, giving each edge a light and a dark line.
					paint.setColor(0x80FFFFFF);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(8);
					c.drawPath(p, paint);

					paint = new Paint();
					paint.setColor(0x80000000);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3);
					c.drawPath(p, paint);

					// The masked bitmap replaces the rectangular one set earlier, so the view
					// shows only the shaped piece.
					bmpPuzzle = bmp;
					piece.setImageBitmap(bmpPuzzle);
					pieces.add(piece);
				}
			}
		}
		return pieces;
	}

	/*
	 * Realiza o espalhamento das peças
	 */
	private void scatterPieces(RelativeLayout layout) {
		// This must run after the image view holds its drawable and has been laid out, because
		// createPieces reads the view's image matrix and size.
		pieces = createPieces();
		PieceTouchListener touchListener = new PieceTouchListener(this);
		/*
		 * Embaralha as peças e depois cria um layout params para cada uma delas.
		 */
		Collections.shuffle(pieces);
		for (PuzzlePiece piece : pieces) {
			piece.setOnTouchListener(touchListener);
			layout.addView(piece);
			// addView gives the child default RelativeLayout parameters, which is why this cast
			// holds.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) piece
					.getLayoutParams();
			// The margin is drawn from 0 up to layout width minus piece width, so every piece
			// stays inside horizontally. nextInt requires that bound to be positive, meaning the
			// layout must be wider than any piece.
			layoutParams.leftMargin = new Random().nextInt(layout.getWidth() - piece.pieceWidth);
			// Every piece starts flush with the bottom edge of the layout.
			layoutParams.topMargin = layout.getHeight()
					- piece.pieceHeight;
			piece.setLayoutParams(layoutParams);
		}
	}

	private int[] getImageBounds(ImageView imageView) {
		int[] bounds = new int[4];
		if (imageView != null && imageView.getDrawable() != null) {
			float[] f = new float[9];
			// Indexes 0 and 4 of the matrix values are the x and y scale. Multiplying the
			// intrinsic size by them gives the size the image is drawn at.
			imageView.getImageMatrix().getValues(f);
			float scalex = f[0];
			float scaley = f[4];
			Drawable d = imageView.getDrawable();
			int origW = d.getIntrinsicWidth();
			int origH = d.getIntrinsicHeight();
			int actW = Math.round(origW * scalex);
			int actH = Math.round(origH * scaley);

			bounds[2] = actW;
			bounds[3] = actH;
			int imgViewW = imageView.getWidth();
			int imgViewH = imageView.getHeight();

			// This assumes the image is centred: half the leftover space on each side, negative
			// when the image is larger than the view. For example, an 800x600 drawable at scale
			// 1.5 draws at 1200x900; in a 1000x900 view that gives left -100 and top 0. Without a
			// drawable, all four values stay 0.
			int top = (imgViewH - actH) / 2;
			int left = (imgViewW - actW) / 2;

			bounds[0] = left;
			bounds[1] = top;
		}
		return bounds;
	}

	/**
	 * Set by scatterPieces and scanned by checkWin. It stays null until an image load has
	 * finished.
	 */
	ArrayList<PuzzlePiece> pieces;
	int rows;
	int cols;
	private ImageView imageView;
	String imageUrl;
	String currentPhotoPath;
	String currentPhotoUri;
	AdPreloadManager adManager;

	private AdPreloadManager getAdManager() {
		// Created lazily on first request and reused afterwards. This instance is separate from
		// the one onCreate creates for the banner.
		if (adManager == null) {
			adManager = AdPreloadManager.getInstance(getApplicationContext());
		}
		return adManager;
	}

	@NonNull
	public static List<String> getTestDeviceIds(){
		// A new list is built on each call. The ids are passed to the ads request configuration so
		// that requests from those devices are served test ads.
		List<String> testDeviceIds = new ArrayList<>();

		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("F1FC46782633105A77257DE4F12E0D66");

		testDeviceIds.add("63CD7CF3F3F6E28440D2525E44092D98");
		testDeviceIds.add("5528ED91E507ECB0A9B61E876456259C");
		testDeviceIds.add("4919C79F07550C2A290D1E5F52D9CA88");

		testDeviceIds.add("98DBC4BDC045783E3BB5F0F102740932");
		testDeviceIds.add("B453A28853889736317118E2EC0E6F8F");
		testDeviceIds.add("6AB898CE97D6707EBB20D31DB19B9605");

		return testDeviceIds;
	}

	public void addAdToDialog(AlertDialog dialog) {

		View viewJigsaw = getLayoutInflater().inflate(R.layout.exit_screen_with_medium_rectangle, null);
		LinearLayout mediumRectangleAd = (LinearLayout) viewJigsaw.findViewById(R.id.exit_screen_medium_rectangle);
		TextView message = viewJigsaw.findViewById(R.id.exit_screen_message);
		if (message != null) {
			// INVISIBLE rather than GONE, so the message text is hidden but still takes its space
			// in the layout.
			message.setVisibility(View.INVISIBLE);
		}

		if (mediumRectangleAd != null) {
			if (!NetworkChecker.hasInternetConnection(this)) {
				mediumRectangleAd.setVisibility(View.GONE);
			}
			System.currentTimeMillis();
			ViewGroup parent = getAdManager().peekMrectBanner();
			// A preloaded ad view from BannerAdManager is reused when one exists. It is first
			// detached from any previous parent, because a view that still has a parent cannot be
			// added to another.
			if (parent != null) {
				if (parent.getParent() != null) {
					((ViewGroup) parent.getParent()).removeView(parent);
				}

				mediumRectangleAd.addView(parent);

			} else {
				AdView adViewTop;
				adViewTop = new AdView(this);

				adViewTop.setAdSize(AdSize.MEDIUM_RECTANGLE);
				adViewTop.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				mediumRectangleAd.addView(adViewTop);
				getSPUtil().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);


				Bundle extras = new Bundle();
				final RequestConfiguration requestConfiguration
						= new RequestConfiguration.Builder()
						.setTestDeviceIds(JigsawPuzzleActivity.getTestDeviceIds())
						.build();
				// The request configuration is global, so the test device list applies to every
				// later ad request in the app, not just this one.
				MobileAds.setRequestConfiguration(requestConfiguration);

				getSPUtil().putBoolean("SHOW_NOT_RELEVANTS_ADS", false);
				adViewTop.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

			}
		}

		// The content view must be set before the dialog is shown, which is why showExitDialog
		// calls this method before show.
		dialog.setView(viewJigsaw);
	}

	public void showExitDialog () {
		// Skips showing a window for an activity that is already finishing, which could happen
		// when the delayed win callback fires after the user leaves.
		if (!isFinishing()) {
			final AlertDialog exitDialog = new AlertDialog.Builder(this).create();
			// Not cancelable, so back presses and outside taps are ignored, and the user must
			// choose one of the two buttons.
			exitDialog.setCancelable(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View titleDialog = inflater.inflate(R.layout.custom_dialog_title, null);
			final LinearLayout dialogTitleBackground = (LinearLayout) titleDialog.findViewById(R.id.dialogTitleBackground);
			dialogTitleBackground.setBackgroundColor(getSavedThemeColor());
			TextView dialogTitle = (TextView) titleDialog.findViewById(R.id.dialogTitle);
			dialogTitle.setText(getString(R.string.jigsaw));

			addAdToDialog(exitDialog);


			exitDialog.setCustomTitle(titleDialog);
			exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.exit_app), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (exitDialog != null && exitDialog.isShowing()) {
						exitDialog.dismiss();
						// Leaving goes to the game gallery, while the positive button below starts
						// the puzzle setup screen again.
						ActivityLauncher.callActivity(JigsawPuzzleActivity.this, GameGalleryActivity.class);
					}
				}
			});
			exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.play_again), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ActivityLauncher.callActivity(JigsawPuzzleActivity.this, JigsawPuzzleMainGameActivity.class);
				}
			});

			View viewJigsaw = inflater.inflate(R.layout.custom_dialog_two_buttons_with_medium_banner, null);
			Button btnOk = (Button) viewJigsaw.findViewById(R.id.btn_ok);
			Button btnCancel = (Button) viewJigsaw.findViewById(R.id.btn_cancel);
			if (btnOk != null) {
				btnOk.setVisibility(View.GONE);
			}
			if (btnCancel != null) {
				btnCancel.setVisibility(View.GONE);
			}
			LinearLayout mediumRectangleAd = (LinearLayout) viewJigsaw.findViewById(R.id.adView);
			if (!NetworkChecker.hasInternetConnection(this)) {
				if (mediumRectangleAd != null) {
					mediumRectangleAd.setVisibility(View.GONE);
				}
			}

			exitDialog.show();
			// AlertDialog creates its buttons when it is first shown, so getButton can return null
			// before show. The buttons are therefore tinted afterwards.
			Button positivePrimaryColor = exitDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (positivePrimaryColor != null) {
				positivePrimaryColor.setTextColor(getSavedThemeColor());
			}
			Button negativePrimaryColor = exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negativePrimaryColor != null) {
				negativePrimaryColor.setTextColor(getSavedThemeColor());
			}
		}
	}

	public void loadBannerAd(Activity activity, LinearLayout linearLayout) {
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The container is centred, and the padding keeps the ad clear of the sides and the
		// bottom.
		linearLayout.setPadding(50,0,50,110);
		AdView adViewTop;
		adViewTop = new AdView(activity);
		adViewTop.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		linearLayout.addView(adViewTop);
		getSPUtil(activity).putBoolean("SHOW_NOT_RELEVANTS_ADS", false);

		Bundle extras = new Bundle();
		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("F1FC46782633105A77257DE4F12E0D66");
		testDeviceIds.add("63CD7CF3F3F6E28440D2525E44092D98");
		testDeviceIds.add("5528ED91E507ECB0A9B61E876456259C");

		testDeviceIds.add("98DBC4BDC045783E3BB5F0F102740932");
		testDeviceIds.add("4919C79F07550C2A290D1E5F52D9CA88");
		final RequestConfiguration requestConfiguration
				= new RequestConfiguration.Builder()
				.setTestDeviceIds(testDeviceIds)
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		// Size and unit id must both be set before loadAd, and this is done here before the
		// listener is attached and the request is made.
		adViewTop.setAdSize(AdSize.MEDIUM_RECTANGLE);

		adViewTop.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// On failure the whole container is hidden, so no empty padded area remains. Any
				// error while changing the visibility is ignored.
				super.onAdFailedToLoad(loadAdError);
				try {
					if (linearLayout != null) {
						linearLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onAdLoaded() {
				try {
					if (linearLayout != null) {
						// The container is shown only once an ad has actually arrived.
						linearLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
			}

			public void onAdEvent() {
			}

			@Override
			public void onAdOpened() {
			}
		});
		getSPUtil(activity).putBoolean("SHOW_NOT_RELEVANTS_ADS", false);
		extras = new Bundle();
		adViewTop.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
	}

	private void showConfetti() {
		getResources();
		// A new confetti view is built on every call. Its emitter settings come entirely from the
		// chained builder calls below.
		final KonfettiView konfettiView = new KonfettiView(this);

		EmitterConfig emitterConfig = new Emitter(5L, TimeUnit.SECONDS).max(50);
		konfettiView.start(new PartyFactory(emitterConfig).angle(270).spread(90).setSpeedBetween(1f, 5F).timeToLive(2000L).shapes(new Shape.Rectangle(0.2F)).sizes(new Size(24, 5F, 0.2F))
				.position(0.0d, 0.0d, 1.0d, 0.0d).build());

		ViewGroup content = findViewById(android.R.id.content);
		// Added as the last child of the activity's content frame, the view draws over the puzzle
		// and its pieces.
		content.addView(konfettiView);
	}

}
