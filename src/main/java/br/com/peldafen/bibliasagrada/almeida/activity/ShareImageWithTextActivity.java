/*
 * The "new image" of the share dialog (ShareHelper) and the verse of the day's share: the text of
 * MESSAGE_TO_SHARE written on a plain square image, whose colour is picked from a row of
 * swatches (the theme colour first), then saved to the gallery or shared. PictureGalleryActivity,
 * the sibling screen that writes the text on pictures, does the drawing, saving and sharing, and
 * lends its layout; the picture and verse choices stay hidden here.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import br.com.peldafen.bibliasagrada.almeida.R;

public class ShareImageWithTextActivity extends BaseActivity {
    private static final int[] COLORS = {Color.BLACK, Color.DKGRAY, 0xff0d47a1, 0xff1b5e20, 0xff4a148c,
            0xffb71c1c, 0xff3e2723, 0xff006064};
    private ImageView imageView;
    private String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_picture_gallery_activity);
        message = getIntent().getStringExtra("MESSAGE_TO_SHARE");
        findViewById(R.id.notes_select_listViewNotes).setVisibility(View.GONE);
        findViewById(R.id.pictPlusView).setVisibility(View.GONE);
        findViewById(R.id.pictureGalleryProgressBar).setVisibility(View.GONE);
        imageView = findViewById(R.id.mainPictImageView);

        int themeColor = getSavedThemeColor();
        LinearLayout swatches = findViewById(R.id.colorsPainel);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        int[] colors = new int[COLORS.length + 1];
        colors[0] = themeColor;
        System.arraycopy(COLORS, 0, colors, 1, COLORS.length);
        for (int color : colors) {
            ImageView swatch = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            swatch.setLayoutParams(params);
            swatch.setImageDrawable(new ColorDrawable(color));
            swatch.setOnClickListener(view -> drawOn(color));
            swatches.addView(swatch);
        }

        FloatingActionButton save = findViewById(R.id.fabImagePlusMenu);
        FloatingActionButton share = findViewById(R.id.fabShareImageMenu);
        for (FloatingActionButton button : new FloatingActionButton[]{save, share}) {
            button.setColorFilter(Color.WHITE);
            button.setBackgroundTintList(ColorStateList.valueOf(themeColor));
        }
        save.setOnClickListener(view -> PictureGalleryActivity.saveBitmapToGallery(this, currentImage()));
        share.setOnClickListener(view -> PictureGalleryActivity.shareBitmap(this, currentImage(), getAppInfo()));
        drawOn(themeColor);
    }

    private void drawOn(int color) {
        int side = getResources().getDisplayMetrics().widthPixels;
        Bitmap plain = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        plain.eraseColor(color);
        imageView.setImageBitmap(plain);
        PictureGalleryActivity.renderImage(this, imageView, message, getAppInfo());
    }

    private Bitmap currentImage() {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    @Override
    public void onMyBackPressed() {
        finish();
    }
}
