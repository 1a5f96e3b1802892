/*
 * Lets the user select verses of the current Bible chapter from a list and draws them as text over
 * a background picture, then saves or shares the result. The background can be a gradient swatch,
 * a picture downloaded from a list of URLs, a gallery image or a camera photo. onCreate loads the
 * chapter and calls setupList, which wires verse selection and starts a background read of the
 * cached picture-URL JSON (falling back to a bundled asset). That read builds the swatch and
 * thumbnail strip on the UI thread, then refreshes the cache from the server. The main ImageView
 * shows the rendered copy, while its tag holds the unwritten picture, so renders can start again
 * from the clean image. shareText is shared state read by every picture change and rewritten by
 * list clicks.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.AppManager;
import app.util.ResourceUtils;
import app.util.ToastUtils;
import app.util.StringSplitter;
import app.util.DisplayUtil;
import app.util.DeviceUtils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.FallbackQuizLoader;
import br.com.apps.utils.model.AppInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapters.NotesVerseAdapter;


import app.download.VolleyManager;

import app.util.PreferenceKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the permission callback so that granted storage or camera requests can continue into
 * the picker or camera flows below.
 */
public class PictureGalleryActivity
        extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Verses of the chapter picked by the stored book and chapter ids; the adapter built in
     * setupList reads them, and each verse's selected flag is toggled in place.
     */
    public List<BibleVerse> bibleVerses;
    /**
     * Passed unchanged to NotesVerseAdapter; nothing in this class fills it.
     */
    public HashMap<String, String> TITLES_MAP = new HashMap();
    private ListView listView;
    /**
     * Preference key under which the JSON array of shared picture entries is cached, both from the
     * bundled asset and from the server response.
     */
    public static String SHARED_PICTURE_URL = "SHARED_PICTURE_URL";
    /**
     * Request code matched as 567 in onActivityResult and onRequestPermissionsResult for the
     * camera flow.
     */
    public static final int REQUEST_CAMERA_ACCESS = 567;
    /**
     * Content URI of the MediaStore row created before the camera is launched; the camera writes
     * the photo there, and onActivityResult reads it back.
     */
    public Uri imageUri;
    public int screenMode = 1;
    private ImageView imageView;
    /**
     * -1 means no scroll target yet; the first index from the "selected-indexes" extra replaces it
     * and scrolls the list there.
     */
    private int scrollIndex = -1;
    /**
     * Text drawn on the picture, built from the selected verses; null until a verse is selected,
     * and in that case renderImage draws a placeholder word.
     */
    private String shareText;
    private int lineCount = 0;
    /**
     * Character limit on the combined verse text; a list click is refused when the current text
     * plus the new verse would exceed it.
     */
    private int maxTextLength = 1550;
    /**
     * Picture URLs parsed on the background thread in loadSharedPictures and read on the UI thread
     * by setupGrid, which is posted only after the parse.
     */
    private List imageUrls = new ArrayList();
    /**
     * Side in pixels of each swatch cell, a fourteenth of the screen height; zero until setupList
     * or setupGrid computes it.
     */
    private int cellHeight = 0;
    private int cellWidth = 0;
    private AppInfo appInfo;

    /**
     * Jumps to position while keeping the pixel offset of the current first visible child, so the
     * list does not snap to its top edge. For example, a first child at top 40 with padding 10
     * places the target 30 pixels down. Any failure is swallowed.
     */
    private void adjustListViewScroller(int position) {
        try {
            View vvv = this.listView.getChildAt(0);
            int pos = vvv == null ? 0 : vvv.getTop() - this.listView.getPaddingTop();
            this.listView.setSelectionFromTop(position, pos);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Unwraps HeaderViewListAdapter, which ListView uses once headers or footers are added, so
     * callers reach the NotesVerseAdapter beneath in either case.
     */
    private NotesVerseAdapter getAdapter() {
        return this.listView.getAdapter() instanceof HeaderViewListAdapter ? (NotesVerseAdapter) ((HeaderViewListAdapter) this.listView.getAdapter()).getWrappedAdapter() : (NotesVerseAdapter) this.listView.getAdapter();
    }

    /**
     * Crops the centred square whose side is the shorter edge. For 400x300 the side is 300 and the
     * crop starts at x = 200 - 150 = 50; for 300x400 it starts at y = 50. A square input takes the
     * first branch with offset 0.
     */
    private Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = width > height ? height : width;
        int newHeight = height > width ? width : height;
        return width >= height ? Bitmap.createBitmap(bitmap, width / 2 - newHeight / 2, 0, newHeight, newHeight) : Bitmap.createBitmap(bitmap, 0, height / 2 - newWidth / 2, newWidth, newWidth);
    }

    /**
     * The header is the book name and chapter of the verse at list position 0, followed by each
     * selected verse plus a space, in the order getSelectedIds returns. For example, two
     * selections give "Book 5\n\n<v1> <v2> ". Ids whose item is null are skipped.
     */
    private String buildShareText(NotesVerseAdapter adapter, List selectedIds) {
        StringBuilder shareText = new StringBuilder();
        BibleVerse temp = (BibleVerse) this.listView.getItemAtPosition(0);
        shareText.append(temp.getBookName());
        shareText.append(" ");
        shareText.append(temp.getChapterNumber());
        shareText.append("\n\n");

        for (Object integer : selectedIds) {
            BibleVerse verse = (BibleVerse) adapter.getItem((Integer) integer);
            if (verse != null) {
                shareText.append(verse.getVerse());
                shareText.append(" ");
            }
        }

        return shareText.toString();
    }

    /**
     * Builds the strip from the URLs already parsed, then asks the server for a fresh list. The
     * response only updates the cached JSON, so new pictures appear the next time the list is
     * loaded.
     */
    private void initGallery() {
        this.setupGrid();
        this.loadUrlJson();
    }

    /**
     * The displayed drawable is the copy with text already drawn by renderImage, so the saved
     * image includes the verses.
     */
    private void saveCurrentImage(View view) {
        Drawable drawable = this.imageView.getDrawable();
        Bitmap imageBm = ((BitmapDrawable) drawable).getBitmap();
        saveBitmapToGallery(this, imageBm);
    }

    /**
     * Uses the same source as saveCurrentImage; appInfo supplies the app name and links placed in
     * the share text.
     */
    private void shareCurrentImage(View view) {
        Drawable drawable = this.imageView.getDrawable();
        Bitmap imageBm = ((BitmapDrawable) drawable).getBitmap();
        shareBitmap(this, imageBm, this.appInfo);
    }

    /**
     * The chooser result comes back in onActivityResult under request code 122333 and is handled
     * there by loadPickedImage.
     */
    private void openImagePicker() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction("android.intent.action.GET_CONTENT");
        this.startActivityForResult(Intent.createChooser(photoPickerIntent, "Escolher Imagem da Galeria"), 122333);
    }

    /**
     * Fills the colorsPainel strip with a picker button, a fixed palette of two-colour gradient
     * swatches and one thumbnail per parsed URL, and puts the first gradient on the main picture.
     * It checks for finishing or destroyed first, because it runs from a runOnUiThread posted by
     * background work that can outlive the activity.
     */
    private void setupGrid() {
        if (!this.isFinishing() && !this.isDestroyed()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 20, 10, 30);
            LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.colorsPainel);
            linearLayout.setBackgroundColor(Color.BLACK);
            ImageView pictPlusView = (ImageView) this.findViewById(R.id.pictPlusView);
            // Computed only while still zero; for example, a 2400-pixel-tall screen gives
            // 171-pixel square cells.
            if (this.cellHeight == 0 || this.cellWidth == 0) {
                this.cellHeight = DeviceUtils.getHeight(this) / 14;
                this.cellWidth = this.cellHeight;
            }

            LinearLayout.LayoutParams plusParams = new LinearLayout.LayoutParams(this.cellWidth, this.cellHeight);
            plusParams.setMargins(10, 20, 10, 30);
            pictPlusView.setLayoutParams(plusParams);
            // The plus cell opens the system image chooser instead of applying a background.
            pictPlusView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    PictureGalleryActivity.this.openImagePicker();
                }
            });
            // The red-to-blue swatch doubles as the starting picture. Its tag holds the gradient
            // bitmap, which is shown and stored as the clean source before renderImage writes text
            // over it.
            ImageView colorView = this.getGradientImageView(Color.RED, Color.BLUE);
            if (colorView.getTag() != null) {
                this.imageView.setImageBitmap((Bitmap) colorView.getTag());
                this.imageView.setTag(colorView.getTag());
            }

            // When imageView is already set, the swatch's tag is converted to a Drawable according
            // to its type, and a fresh copy from its constant state is shown, so the view does not
            // share drawable state with the swatch.
            if (this.imageView == null) {
                this.imageView = (ImageView) this.findViewById(R.id.mainPictImageView);
            } else {
                Drawable drawable;
                Object tag = colorView.getTag();
                if (tag instanceof GradientDrawable) {
                    drawable = (GradientDrawable) tag;
                } else if (tag instanceof Drawable) {
                    drawable = (Drawable) tag;
                } else if (tag instanceof Bitmap) {
                    drawable = new BitmapDrawable(this.getResources(), (Bitmap) tag);
                } else {
                    drawable = tag instanceof BitmapDrawable ? (BitmapDrawable) tag : null;
                }

                this.imageView.setImageDrawable(drawable.mutate().getConstantState().newDrawable());
            }

            // Draws the current shareText over the starting gradient before the remaining swatches
            // are added.
            renderImage(this, this.imageView, this.shareText, this.appInfo);
            // Swatches appear in this order; the first is the one already applied to the main
            // picture.
            linearLayout.addView(colorView);
            linearLayout.addView(this.getGradientImageView(Color.RED, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.RED, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.RED, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.RED));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.RED));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.BLUE, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.GRAY, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.RED));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.GRAY, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.MAGENTA, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.RED));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.YELLOW, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.GREEN, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.GRAY, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.BLUE));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.MAGENTA));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.YELLOW));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.GREEN));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.CYAN, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.CYAN));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.GRAY, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.WHITE));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.WHITE, Color.BLACK));
            linearLayout.addView(this.getGradientImageView(Color.GRAY, Color.GRAY));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.DKGRAY));
            linearLayout.addView(this.getGradientImageView(Color.DKGRAY, Color.BLACK));

            // One thumbnail per URL; url is captured by the click listener of its own iteration,
            // so each thumbnail loads its own picture.
            for (Object imageUrl : this.imageUrls) {
                String url = (String) imageUrl;
                // 47 is the character code of '/', so index points just past the last slash and
                // splits the URL into its directory and file name.
                int index = url.lastIndexOf(47) + 1;
                String firstPart = url.substring(0, index);
                String lastPart = url.substring(index);
                ImageView imageViewS = new ImageView(this);
                ImageView imageView2 = new ImageView(this);
                imageView2.setLayoutParams(params);
                // A String tag (the URL set below) triggers a full-size Glide load. Other tag
                // types, or a null tag, fall back to showing the tagged picture or the bundled
                // empty image. renderImage runs at the end of every click, and again when Glide
                // delivers the picture.
                imageView2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (view.getTag() != null) {
                            Drawable drawable;
                            Drawable fileDrawableR;
                            if (view.getTag() instanceof String) {
                                RequestBuilder<Drawable> glide = Glide.with(PictureGalleryActivity.this).load(url).placeholder(R.drawable.picture_loading);
                                // override(Integer.MIN_VALUE) is Glide's Target.SIZE_ORIGINAL, so
                                // the picture is decoded at its own size; ARGB_8888 keeps full
                                // colour for the text overlay.
                                RequestOptions options = (new RequestOptions()).fitCenter().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);
                                glide.apply(options.override(Integer.MIN_VALUE)).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves a failed load to Glide's default
                                        // handling of the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        PictureGalleryActivity.this.imageView.setImageDrawable(resource);
                                        PictureGalleryActivity.this.imageView.setTag(resource);
                                        renderImage(PictureGalleryActivity.this, PictureGalleryActivity.this.imageView, PictureGalleryActivity.this.shareText, PictureGalleryActivity.this.appInfo);
                                        return true;
                                    }
                                }).into(PictureGalleryActivity.this.imageView);
                            } else {
                                Drawable newDrawable;
                                Bitmap fileBitmapR;
                                // Keeps the given picture on screen and a separate copy from its
                                // constant state in the tag, so later renders redraw from an
                                // unwritten picture.
                                if (view.getTag() instanceof Drawable) {
                                    fileDrawableR = (Drawable) view.getTag();
                                    newDrawable = fileDrawableR.mutate().getConstantState().newDrawable();
                                    PictureGalleryActivity.this.imageView.setImageDrawable(fileDrawableR);
                                    PictureGalleryActivity.this.imageView.setTag(newDrawable);
                                } else if (view.getTag() instanceof Bitmap) {
                                    fileBitmapR = (Bitmap) view.getTag();
                                    drawable = (new BitmapDrawable(PictureGalleryActivity.this.getResources(), fileBitmapR)).mutate().getConstantState().newDrawable();
                                    PictureGalleryActivity.this.imageView.setImageBitmap(fileBitmapR);
                                    PictureGalleryActivity.this.imageView.setTag(drawable);
                                } else {
                                    // Any other tag is treated as an ImageView whose current
                                    // drawable becomes the new background.
                                    fileDrawableR = ((ImageView) view.getTag()).getDrawable();
                                    drawable = fileDrawableR.mutate().getConstantState().newDrawable();
                                    PictureGalleryActivity.this.imageView.setImageDrawable(fileDrawableR);
                                    PictureGalleryActivity.this.imageView.setTag(drawable);
                                }
                            }
                        } else {
                            // With no tag, the bundled empty image becomes both the shown picture
                            // and the clean source.
                            Bitmap fileBitmapR = BitmapFactory.decodeResource(PictureGalleryActivity.this.getResources(), R.drawable.image_empty);
                            BitmapDrawable fileDrawableR = new BitmapDrawable(PictureGalleryActivity.this.getResources(), fileBitmapR);
                            Drawable drawable = fileDrawableR.mutate().getConstantState().newDrawable();
                            PictureGalleryActivity.this.imageView.setImageBitmap(fileBitmapR);
                            PictureGalleryActivity.this.imageView.setTag(drawable);
                        }

                        renderImage(PictureGalleryActivity.this, PictureGalleryActivity.this.imageView, PictureGalleryActivity.this.shareText, PictureGalleryActivity.this.appInfo);
                    }
                });
                // The URL tag is what routes a click into the Glide branch above.
                imageView2.setTag(url);

                // Thumbnail request: 160x160, centre-cropped, with the empty image as placeholder
                // and on error. The disk cache is AUTOMATIC and the memory cache is enabled, both
                // on the builder and in the applied options.
                RequestOptions options = (new RequestOptions()).centerCrop().placeholder(R.drawable.image_empty);
                options = options.error(R.drawable.image_empty);
                options = options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false);
                RequestBuilder<Drawable> glide = Glide.with(this).load(url).override(160, 160).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).apply(options);
                glide.into(imageView2);
                linearLayout.addView(imageView2);
            }

        }
    }

    /**
     * Width of the tight glyph bounds of string at the paint's current size and typeface;
     * renderImage sets both before calling it, so the result depends on that order.
     */
    public static int getTextWidth(Paint textPaint, String string) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Height of the same tight glyph bounds; it reads the paint's current size and typeface as
     * getTextWidth does.
     */
    public static int getTextHeight(Paint textPaint, String string) {
        Rect textBounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), textBounds);
        return textBounds.height();
    }

    private void loadPickedImage(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = new String[]{"_data"};
        Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        this.imageView = (ImageView) this.findViewById(R.id.mainPictImageView);

        // Decodes the chosen image through the content resolver, crops it to a centred square, and
        // stores it in the tag as the clean source before drawing the text. Any exception, such as
        // a stream that decodes to null, is printed and leaves the previous picture on screen.
        try (InputStream pickedStream = this.getContentResolver().openInputStream(selectedImage)) {
            Bitmap fileBitmapR = BitmapFactory.decodeStream(pickedStream);
            fileBitmapR = this.cropToSquare(fileBitmapR);
            this.imageView.setImageBitmap(fileBitmapR);
            this.imageView.setTag(fileBitmapR);
            renderImage(this, this.imageView, this.shareText, this.appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** Writes the text on the picture that imageView shows; ShareImageWithTextActivity writes on a plain one. */
    static void renderImage(BaseActivity activity, ImageView imageView, String shareText, AppInfo appInfo) {
        // Draws onto a new RGB_565 copy of the shown bitmap, so the result has no alpha, and
        // finally replaces the view's drawable with it. The tag is left alone, which is what lets
        // callers restore the clean picture before the next render. Both the shown drawable and
        // the app icon must be BitmapDrawables for the casts.
        Drawable icon = AppManager.getIconFromPackageName(activity.getPackageName(), activity);
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, for smooth text and frame edges.
        Paint paint = new Paint(1);
        Bitmap bitmapR = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapR);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint) null);
        // Margins are a twenty-eighth of each side. For 1080x1080 both are 38, so the translucent
        // black frame spans 38 to 1042 in each direction.
        int widthSpace = bitmapR.getWidth() / 28;
        int heightSpaceP = bitmapR.getHeight() / 28;
        int x = 0 + widthSpace;
        int bottomRight = 0 + heightSpaceP;
        Rect bgFrame = new Rect(x, bottomRight, bitmapR.getWidth() - widthSpace, bitmapR.getHeight() - heightSpaceP);
        paint.setColor(Color.BLACK);
        // Alpha 90 of 255 darkens the picture behind the text while leaving it visible.
        paint.setAlpha(90);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bgFrame, paint);
        int originalHeight = 150;
        int textSize = originalHeight;
        paint.setTextSize((float) originalHeight);
        paint.setColor(Color.WHITE);
        String bellow = "Message";
        bellow = shareText == null ? bellow : shareText;
        String[] textParts = new String[]{bellow};
        // First split: short text breaks only on its own newlines, while longer text is broken by
        // StringSplitter at 45. The resulting number of parts then picks one of the tiers below.
        if (bellow.length() < 45) {
            if (bellow.contains("\n")) {
                textParts = bellow.split("\n");
            }
        } else {
            textParts = StringSplitter.breakString(bellow, 45);
        }

        int total = sumLength(textParts);
        // The more lines the text needs, the wider the line break and the smaller the font.
        if (textParts.length > 30) {
            if (bellow.length() < 66) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 66);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 0.8));
        } else if (textParts.length > 26) {
            if (bellow.length() < 58) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 58);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 0.9));
        } else if (textParts.length > 22) {
            if (bellow.length() < 57) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 57);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 0.9));
        } else if (textParts.length > 18) {
            if (bellow.length() < 50) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 50);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.0));
        } else if (textParts.length > 15) {
            if (bellow.length() < 44) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 44);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.14));
        } else if (textParts.length > 12) {
            if (bellow.length() < 42) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 42);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.22));
        } else if (textParts.length > 10) {
            if (bellow.length() < 37) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 37);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.35));
        } else if (textParts.length > 5) {
            if (bellow.length() < 33) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 33);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.5));
        } else if (textParts.length > 3) {
            if (bellow.length() < 26) {
                textParts = bellow.split("\n");
            } else {
                textParts = StringSplitter.breakString(bellow, 26);
            }

            textSize = processTextSize(activity, (int) ((double) widthSpace * 1.9));
        } else if (textParts.length > 0) {
            if (bellow.length() < 18) {
                textParts[0] = bellow;
            } else {
                textParts = StringSplitter.breakString(bellow, 18);
            }

            // Three margins, for example 114 for a 1080-wide picture.
            textSize = processTextSize(activity, widthSpace + widthSpace + widthSpace);
        }

        // The first baseline sits 1.8 margins plus one font size from the top; with a 38 margin
        // and a 114 font that is 68 + 114 = 182.
        int margin = (int) (1.8 * (double) heightSpaceP);
        int initialHeight = margin + textSize;

        for (int i = 0; i < textParts.length; ++i) {
            String text = textParts[i];
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The first line is centred on the canvas and gets the app icon, scaled to 2.5 margins
            // square (95 for a 38 margin). The icon is placed three margins left of the text and
            // at half the baseline height. The first line then gets an extra 0.8 margin of space
            // below it.
            if (i == 0) {
                paint.setTextSize((float) textSize);
                canvas.drawText(text, (float) (canvas.getWidth() / 2 - getTextWidth(paint, text) / 2), (float) initialHeight, paint);
                Bitmap bmiconbmp = ((BitmapDrawable) icon).getBitmap();
                int scale = (int) ((double) heightSpaceP * 2.5);
                bmiconbmp = Bitmap.createScaledBitmap(bmiconbmp, scale, scale, false);
                canvas.drawBitmap(bmiconbmp, (float) (canvas.getWidth() / 2 - getTextWidth(paint, text) / 2 - heightSpaceP * 3), (float) (initialHeight / 2), (Paint) null);
                initialHeight += (int) ((double) heightSpaceP * 0.8);
            } else {
                // Later lines drop one leading space left by the break and are centred on the
                // source bitmap's width, which equals the canvas width.
                if (text != null && text.startsWith(" ")) {
                    text = text.substring(1, text.length());
                }

                paint.setTextSize((float) textSize);
                int textWidth = getTextWidth(paint, text);
                int textheight = getTextHeight(paint, text);
                canvas.drawText(text, (float) ((bitmap.getWidth() - textWidth) / 2), (float) initialHeight, paint);
            }

            // Line spacing is 1.2 font sizes, for example 136 for a 114 font.
            initialHeight += (int) ((double) textSize * 1.2);
        }

        BitmapDrawable drawableForScale = new BitmapDrawable(activity.getResources(), bitmapR);
        imageView.setImageDrawable(drawableForScale);
    }

    /**
     * Total character count across the parts; a null part would throw.
     */
    private static int sumLength(String[] splitedArg) {
        int len = 0;

        for (int idx = 0; idx < splitedArg.length; ++idx) {
            String item = splitedArg[idx];
            len += item.length();
        }

        return len;
    }

    /**
     * Binds the verses to the list, wires selection, applies verses preselected by the caller,
     * sizes the main picture and starts loading the picture list off the main thread.
     */
    private void setupList() {
        NotesVerseAdapter adapter = new NotesVerseAdapter(this, R.layout.a_linha_lista_notes, R.id.notes_top, this.bibleVerses, this.TITLES_MAP);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Toggles the verse first; the branches below then confirm, undo or accept that
            // toggle.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BibleVerse verse = null;
                if (parent != null) {
                    verse = (BibleVerse) parent.getItemAtPosition(position);
                }

                if (verse != null) {
                    verse.setSelected(!verse.isSelected());
                }

                TextView texto = (TextView) view.findViewById(R.id.notes_top);
                NotesVerseAdapter adapter = PictureGalleryActivity.this.getAdapter();
                boolean renderImage = true;
                // The first branch deselects. The second selects when no text exists yet or the
                // total stays within maxTextLength; for example, 1500 + 60 = 1560 exceeds 1550 and
                // falls through. The third undoes the toggle, shows a toast and skips rendering.
                if (verse != null && !verse.isSelected()) {
                    adapter.deselect(position);
                    view.setBackgroundColor(Color.WHITE);
                    TextView verseNumberView = (TextView) view.findViewById(R.id.notes_select_view_verse_selected);
                    verseNumberView.setText(Boolean.toString(verse.isSelected()));
                } else if (PictureGalleryActivity.this.shareText == null || PictureGalleryActivity.this.shareText.length() + verse.getVerse().length() <= PictureGalleryActivity.this.maxTextLength) {
                    verse.setSelected(true);
                    adapter.select(position);
                    PictureGalleryActivity.this.shareText = PictureGalleryActivity.this.buildShareText(PictureGalleryActivity.this.getAdapter(), PictureGalleryActivity.this.getAdapter().getSelectedIds());
                } else {
                    verse.setSelected(false);
                    ToastUtils.showLongBottom(PictureGalleryActivity.this, PictureGalleryActivity.this.getString(br.com.apps.app.R.string.message_max_size_exceded));
                    renderImage = false;
                }

                // Resets the row colours for the stored screen mode (0, 1 or 2, default 1); a
                // selected row is then painted grey over them.
                switch (PictureGalleryActivity.this.getSpUtil().getInt("SCREEN_MODE", 1)) {
                    case 0:
                        view.setBackgroundColor(Color.DKGRAY);
                        texto.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        view.setBackgroundColor(Color.WHITE);
                        texto.setTextColor(Color.BLACK);
                        break;
                    case 2:
                        view.setBackgroundColor(Color.parseColor("#CCA17F"));
                        texto.setTextColor(Color.BLACK);
                }

                if (verse.isSelected()) {
                    view.setBackgroundColor(Color.GRAY);
                }

                // The share text is rebuilt from the adapter after the change. With no selection,
                // the picture shows the app name and caption instead, while shareText keeps the
                // header-only text.
                List selectedIds = adapter.getSelectedIds();
                String localshareText = PictureGalleryActivity.this.buildShareText(adapter, selectedIds);
                PictureGalleryActivity.this.shareText = localshareText;
                if (selectedIds.size() == 0) {
                    localshareText = PictureGalleryActivity.this.getString(br.com.apps.app.R.string.app_name) + "\n\n" + PictureGalleryActivity.this.getString(R.string.app_caption);
                } else {
                    PictureGalleryActivity.this.shareText = localshareText;
                }

                // Restores the clean picture kept in the tag before rendering, so the new text is
                // not drawn over the previous text.
                if (renderImage) {
                    Object lastTag = PictureGalleryActivity.this.imageView.getTag();
                    if (lastTag instanceof BitmapDrawable) {
                        BitmapDrawable fileDrawableR = (BitmapDrawable) lastTag;
                        Drawable newDrawable = fileDrawableR.mutate().getConstantState().newDrawable();
                        PictureGalleryActivity.this.imageView.setImageDrawable(newDrawable);
                    } else if (lastTag instanceof Bitmap) {
                        Bitmap fileBitmapR = (Bitmap) lastTag;
                        Drawable newDrawable = (new BitmapDrawable(PictureGalleryActivity.this.getResources(), fileBitmapR)).mutate().getConstantState().newDrawable();
                        PictureGalleryActivity.this.imageView.setImageDrawable(newDrawable);
                    } else if (lastTag instanceof Drawable) {
                        Drawable newDrawable = ((Drawable) lastTag).mutate().getConstantState().newDrawable();
                        PictureGalleryActivity.this.imageView.setImageDrawable(newDrawable);
                    }

                    renderImage(PictureGalleryActivity.this, PictureGalleryActivity.this.imageView, localshareText, PictureGalleryActivity.this.getAppInfo());
                }

            }
        });
        // The caller may pass comma-separated list positions, such as "4,5,6"; a non-numeric token
        // makes parseInt throw. A verse is added only while the running length stays below
        // maxTextLength, so a later shorter verse can still fit after a longer one was skipped.
        String selectedVersesStr = this.getIntent().getStringExtra("selected-indexes");
        if (selectedVersesStr != null && !selectedVersesStr.equals("")) {
            StringTokenizer sTokenizer = new StringTokenizer(selectedVersesStr, ",");
            int totalLength = 0;

            while (sTokenizer.hasMoreTokens()) {
                int verseIndex = Integer.parseInt(sTokenizer.nextToken());
                if (this.scrollIndex == -1) {
                    this.scrollIndex = verseIndex;
                    if (verseIndex >= 0) {
                        this.adjustListViewScroller(verseIndex);
                    }
                }

                // Unlike a click, this path uses a strict less-than against the limit and counts
                // only verse lengths, not the header.
                BibleVerse verse = (BibleVerse) adapter.getItem(verseIndex);
                if (verse != null && verse.getVerse() != null) {
                    int verseLength = verse.getVerse().length();
                    if (verseLength + totalLength < this.maxTextLength) {
                        totalLength += verseLength;
                        verse.setSelected(true);
                        List selectedIds = this.getAdapter().getSelectedIds();
                        adapter.select(verseIndex);
                        this.shareText = this.buildShareText(this.getAdapter(), selectedIds);
                    }
                }
            }
        }

        ((TextView) findViewById(R.id.default_messages_close)).setText(getString(br.com.apps.app.R.string.title_share_picture));
        // For example, a 2400-pixel-tall screen gives cells of 171 and a main picture 855 pixels
        // tall.
        this.cellHeight = DeviceUtils.getHeight(this) / 14;
        this.cellWidth = this.cellHeight;
        this.appInfo = this.getAppInfo();
        setupFloatingButtons();
        this.imageView = (ImageView) this.findViewById(R.id.mainPictImageView);
        this.imageView.getLayoutParams().height = this.cellHeight * 5;
        ProgressBar progress = (ProgressBar) findViewById(R.id.pictureGalleryProgressBar);
        progress.setVisibility(View.VISIBLE);

        // A single-thread executor reads and parses the cached list; the work ends by hiding the
        // progress bar and shutting the executor down on the main thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            loadSharedImages(handler, progress, executor);
        });
    }

    /**
     * Runs on the executor thread. loadSharedPictures posts initGallery to the UI thread first, so
     * the gallery is queued before the progress bar is hidden.
     */
    private void loadSharedImages(Handler handler, ProgressBar progress, ExecutorService executor) {
        String sharedPicJson = this.getSPUtil().getString(SHARED_PICTURE_URL, null);
        loadSharedPictures(sharedPicJson);

        handler.post(() -> {
            progress.setVisibility(View.GONE);
            executor.shutdown();
        });
    }

    /**
     * Reads the "_data" column of a content URI and returns null when the query yields no row;
     * getColumnIndexOrThrow throws if the column is absent.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = new String[]{"_data"};
        Cursor cursor = this.getContentResolver().query(contentUri, proj, (String) null, (String[]) null, (String) null);
        String path;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            path = cursor.getString(column_index);
        } else {
            path = null;
        }

        cursor.close();
        return path;
    }

    /**
     * Fetches the picture list as a JSON array with Volley and caches its text under
     * SHARED_PICTURE_URL; the gallery already shown is not rebuilt from it. Errors are only
     * logged.
     */
    public void loadUrlJson() {
        String base_url = this.getSpUtil().getString("server_base_url", this.getString(R.string.app_server));
        String url = base_url + this.getString(R.string.app_server_shared_img);
        url = ResourceUtils.getStringFromResourceName(this, url, "UTF-8");
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener() {
            public void handleResponse(JSONArray response) {
                // Stores the response when nothing is cached, then rewrites it when it differs, so
                // the cache ends equal to the latest response.
                if (PictureGalleryActivity.this.getSpUtil().getString(PictureGalleryActivity.SHARED_PICTURE_URL, (String) null) == null) {
                    PictureGalleryActivity.this.getSpUtil().putString(PictureGalleryActivity.SHARED_PICTURE_URL, response.toString());
                }

                if (!PictureGalleryActivity.this.getSpUtil().getString(PictureGalleryActivity.SHARED_PICTURE_URL, (String) null).equals(response.toString())) {
                    PictureGalleryActivity.this.getSpUtil().putString(PictureGalleryActivity.SHARED_PICTURE_URL, response.toString());
                }

            }

            @Override
            public void onResponse(Object response) {
                this.handleResponse((JSONArray) response);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("MoreAppsActivity", "Error: " + error.getMessage());
            }
        });
        VolleyManager.getInstance(this).addToRequestQueue(this, req);
    }

    /**
     * Book id from preferences, 0 when unset; together with getCHAPTER_ID it decides which chapter
     * onCreate loads.
     */
    public int getBOOK_ID() {
        return this.getSPUtil().getInt(PreferenceKeys.BIBLE_BOOK_ID, 0);
    }

    public int getCHAPTER_ID() {
        return this.getSPUtil().getInt(PreferenceKeys.BIBLE_CHAPTER_ID, 0);
    }

    /**
     * Save and share buttons with white icons, tinted with the saved theme colour.
     */
    private void setupFloatingButtons() {
        FloatingActionButton imagePlusFab = (FloatingActionButton) this.findViewById(R.id.fabImagePlusMenu);
        imagePlusFab.setColorFilter(Color.WHITE);
        imagePlusFab.setBackgroundTintList(ColorStateList.valueOf(this.getSavedThemeColor()));
        imagePlusFab.setOnClickListener(this::saveCurrentImage);
        FloatingActionButton imageShareFab = (FloatingActionButton) this.findViewById(R.id.fabShareImageMenu);
        imageShareFab.setColorFilter(Color.WHITE);
        imageShareFab.setBackgroundTintList(ColorStateList.valueOf(this.getSavedThemeColor()));
        imageShareFab.setOnClickListener(this::shareCurrentImage);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to "shared.jpg" in the cache directory, overwriting
     * any earlier file, and offers it through a chooser. Below API 24 a file URI is used. From 24
     * on it uses a FileProvider URI whose authority is the package name plus ".provider". I/O
     * failures are printed and nothing is shared.
     */
    static void shareBitmap(Activity activity, Bitmap mediaBitmap, AppInfo appInfo) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mediaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File f = new File(activity.getCacheDir() + File.separator + "shared.jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            Uri photoURI = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(f) : FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra("android.intent.extra.STREAM", photoURI);
            // Text sent alongside the image: the app name, an invitation message with the app
            // link, then the publisher link.
            shareIntent.putExtra("android.intent.extra.TEXT", appInfo.getAppName() + "\n\n" + activity.getString(br.com.apps.app.R.string.message_join_to_this_app) + "\n" + appInfo.getAppUrl() + "\n\n" + activity.getString(br.com.apps.app.R.string.title_publisher_have_more_apps) + "\n" + appInfo.getPublisherUrl());
            // Lets the receiving app read the FileProvider URI without holding its own permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(br.com.apps.app.R.string.label_share_app)));
            ToastUtils.showLongBottom(activity, activity.getString(br.com.apps.app.R.string.message_image_saved_to_gallery));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Also writes "shared.jpg" in the cache, then inserts the bitmap into MediaStore, titled
     * "image" plus the current milliseconds so repeated saves get distinct titles.
     */
    static void saveBitmapToGallery(Activity activity, Bitmap mediaBitmap) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mediaBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            File f = new File(activity.getCacheDir() + File.separator + "shared.jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            long now = System.currentTimeMillis();
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), mediaBitmap, "image" + now, "description");
            ToastUtils.showLongBottom(activity, activity.getString(br.com.apps.app.R.string.message_image_saved_to_gallery));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Rotates about the origin with filtering; for 90 or 270 degrees, width and height swap, so
     * 4000x3000 becomes 3000x4000.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds a swatch whose background is a top-to-bottom gradient from colorA to colorB, with a
     * square bitmap of the same gradient in its tag. The bitmap side is 0.8 of screen width (864
     * for 1080), so backgrounds stay square like cropped photos. It reads cellWidth and
     * cellHeight, so those must be set before it is called.
     */
    public ImageView getGradientImageView(final int colorA, final int colorB) {
        final ImageView colorView = new ImageView(this);
        final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{colorA, colorB});
        // Shape 0 is GradientDrawable.RECTANGLE.
        gradientDrawable.setShape(0);
        DisplayMetrics dm = DisplayUtil.getDisplayMetrics(this);
        int widthScreen = dm.widthPixels;
        final Bitmap bitmap = Bitmap.createBitmap((int) ((double) widthScreen * 0.8D), (int) ((double) widthScreen * 0.8D), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        gradientDrawable.draw(canvas);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 20, 10, 30);
        colorView.setLayoutParams(params);
        colorView.setBackground(gradientDrawable);
        colorView.setTag(bitmap);
        colorView.getLayoutParams().height = this.cellHeight;
        colorView.getLayoutParams().width = this.cellWidth;
        colorView.setOnClickListener(new View.OnClickListener() {
            // On click, the gradient bitmap is shown and a separate copy is stored as the clean
            // source, then the current shareText is drawn on it.
            public void onClick(View view) {
                if (colorView.getTag() != null) {
                    BitmapDrawable fileDrawableR = new BitmapDrawable(PictureGalleryActivity.this.getResources(), bitmap);
                    Drawable newDrawable = fileDrawableR.mutate().getConstantState().newDrawable();
                    PictureGalleryActivity.this.imageView.setImageDrawable(fileDrawableR);
                    PictureGalleryActivity.this.imageView.setTag(newDrawable);
                }

                renderImage(PictureGalleryActivity.this, PictureGalleryActivity.this.imageView, PictureGalleryActivity.this.shareText, PictureGalleryActivity.this.appInfo);
            }
        });
        return colorView;
    }

    /**
     * Loads the chapter named by the stored book and chapter ids (0 when unset). runOnUiThread
     * called on the main thread runs setupList at once, so the list is ready before onCreate
     * returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.an_picture_gallery_activity);
        this.listView = (ListView) this.findViewById(R.id.notes_select_listViewNotes);
        int book_id = this.getBOOK_ID();
        int chapter_id = this.getCHAPTER_ID();
        this.bibleVerses = this.getBibleRepository().getChapterVerses(book_id, chapter_id);
        this.runOnUiThread(new Runnable() {
            public void run() {
                PictureGalleryActivity.this.setupList();
            }
        });
    }

    /**
     * Shrinks font sizes for the stored translation locale, defaulting to the activity's locale:
     * "zh" 0.8, "ko" 0.7, "ja" 0.45, and any other locale unchanged. For example, 114 with "ja"
     * becomes (int) 51.3 = 51.
     */
    public static int processTextSize(BaseActivity activity, int sizeB) {
        String savedLangHolder = activity.getSPUtil().getString("TRANSLATION_LOCALE_CODE", activity.getLocaleCode());
        int newSize = sizeB;
        if (savedLangHolder != null) {
            if (savedLangHolder.equals("zh")) {
                newSize = (int) ((double) sizeB * 0.8D);
            } else if (savedLangHolder.equals("ko")) {
                newSize = (int) ((double) sizeB * 0.7D);
            } else if (savedLangHolder.equals("ja")) {
                newSize = (int) ((double) sizeB * 0.45D);
            }
        }

        return newSize;
    }

    /**
     * resultCode 0 is RESULT_CANCELED and -1 is RESULT_OK, so only confirmed results reach
     * loadPickedImage or the camera branch.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != 0) {
            switch (requestCode) {
                case 122333:
                    if (requestCode == 122333 && resultCode == -1 && data != null && data.getData() != null) {
                        this.loadPickedImage(data);
                    }
                    break;
                case 567:
                    if (resultCode == -1) {
                        try {
                            // Reads the photo the camera wrote to imageUri and rotates it by its
                            // EXIF orientation: 3 to 180, 6 to 90 and 8 to 270 degrees; other
                            // values leave it unrotated. A failed EXIF read shows a toast and
                            // keeps the unrotated photo.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), this.imageUri);
                            String imagePath = this.getRealPathFromURI(this.imageUri);

                            try {
                                ExifInterface ei = new ExifInterface(imagePath);
                                int orientation = ei.getAttributeInt("Orientation", 0);
                                switch (orientation) {
                                    case 3:
                                        bitmap = rotateImage(bitmap, 180.0F);
                                        break;
                                    case 6:
                                        bitmap = rotateImage(bitmap, 90.0F);
                                        break;
                                    case 8:
                                        bitmap = rotateImage(bitmap, 270.0F);
                                }
                            } catch (IOException e) {
                                ToastUtils.showLongBottom(this, e.getLocalizedMessage());
                            }

                            // For example, a 4000x3000 photo rotated to 3000x4000 is cropped to
                            // 3000x3000 starting at y = 500, then stored in the tag as the clean
                            // source.
                            bitmap = this.cropToSquare(bitmap);
                            this.imageView.setImageBitmap(bitmap);
                            this.imageView.setTag(bitmap);
                            renderImage(this, this.imageView, this.shareText, this.appInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
            }
        }

    }

    /**
     * Parses a JSON array of objects and keeps each non-empty "url" field, skipping entries
     * without one. When nothing is cached, the bundled "share-images.json" asset is used and
     * stored under SHARED_PICTURE_URL. A parse error is printed and initGallery still runs with
     * whatever URLs the list holds; null or empty JSON posts nothing.
     */
    private void loadSharedPictures(String sharedPicJson) {
        // Falls back to the bundled asset when no list has been cached yet.
        if (sharedPicJson == null) {
            String assetName = "share-images.json";
            String localRaw = FallbackQuizLoader.readAssetFile(this, assetName);
            sharedPicJson = localRaw;
            this.getSPUtil().putString(SHARED_PICTURE_URL, localRaw);
        }

        if (sharedPicJson != null && !sharedPicJson.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(sharedPicJson);
                // Cleared only after the text parses as an array, so a malformed cache keeps the
                // previous URLs.
                if (this.imageUrls != null) {
                    this.imageUrls.clear();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String url = obj.optString("url", (String) null);
                    if (url != null && !url.isEmpty()) {
                        this.imageUrls.add(url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            this.runOnUiThread(() -> {
                initGallery();
            }
            );

        }
    }

    /**
     * grantResults[0] == 0 is PERMISSION_GRANTED. For 122333, a grant opens the ACTION_PICK
     * gallery picker. For 567, it creates a MediaStore row, keeps its URI in imageUri, and
     * launches the camera with that URI as the output. onActivityResult handles both; a denial or
     * empty result does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 122333:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == 0) {
                        Intent photoPickerIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        this.startActivityForResult(photoPickerIntent, 122333);
                    }

                    return;
                }

                return;
            case 567:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == 0) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("title", "New Picture" + System.currentTimeMillis());
                            values.put("description", "From your Camera" + System.currentTimeMillis());
                            // The row must exist before the camera starts, because
                            // onActivityResult reads the photo back from this URI.
                            this.imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                            cameraIntent.putExtra("output", this.imageUri);
                            this.startActivityForResult(cameraIntent, 567);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return;
                }

                return;
            default:
        }
    }

}
