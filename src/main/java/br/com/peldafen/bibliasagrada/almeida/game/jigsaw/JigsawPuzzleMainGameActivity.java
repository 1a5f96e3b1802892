/*
 * Lets the player choose a jigsaw image from a bundled grid, the camera or the gallery, then opens
 * JigsawPuzzleSelectDifficultyActivity with one of three extras: "url-image" for a grid item,
 * "currentPhotoPath" for a photo file, or "currentPhotoUri" for a picked image. The camera path
 * runs getImageFromCamera, then createImageFile, then onActivityResult. The gallery path runs
 * selectImageFromGallery, then onActivityResult. When a storage permission is missing,
 * onRequestPermissionsResult restarts the same action once it is granted. photoPath is kept across
 * activity recreation through the saved-state Bundle, so a camera result can still find its file.
 */
package br.com.peldafen.bibliasagrada.almeida.game.jigsaw;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import ads.AdPreloadManager;

import analytics.AnalyticsTracker;

import app.content.ContentLoader;
import app.util.ActivityLauncher;
import app.util.ToastUtils;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.activity.BaseActivity;
import br.com.peldafen.bibliasagrada.almeida.game.activity.GameGalleryActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import u.ImageGridAdapter;

public class JigsawPuzzleMainGameActivity extends BaseActivity {
    /**
     * The two permission codes are matched in onRequestPermissionsResult; the capture and gallery
     * codes are matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_WRITE_STORAGE_PERMISSION = 2;
    static final int REQUEST_READ_STORAGE_PERMISSION = 3;
    static final int REQUEST_GALLERY_IMAGE = 4;

    /**
     * Absolute path of the newest camera target file. createImageFile sets it before the camera
     * starts, and onActivityResult reads it.
     */
    String photoPath;

    /**
     * Returns null and creates no file when write permission is missing, so the caller skips the
     * camera launch and waits for the permission callback.
     */
    private File createImageFile() throws IOException {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE_PERMISSION);
            return null;
        } else {
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String prefix = "JPEG_"+ timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // createTempFile adds generated characters between the prefix and ".jpg", so two
            // photos taken in the same second still get different names.
            File photo = File.createTempFile(prefix, ".jpg", storageDir);

            // Stored here because the capture result handler reads the path from this field, not
            // from the returned Intent.
            photoPath = photo.getAbsolutePath();

            return photo;
        }
    }

    public void getImageFromCamera(View view){
        Intent picture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the capture intent, the method does nothing and shows no message.
        if(picture.resolveActivity(getPackageManager()) != null){
            File photo = null;
            try {
                photo = createImageFile();
            } catch (IOException e) {
                // On failure, photo stays null, so the launch below is skipped.
                ToastUtils.showShortBottom(this, e.getLocalizedMessage());
            }

            if(photo != null) {
                // The camera app gets a content URI built with the authority "<package>.provider",
                // which must match this app's FileProvider declaration.
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
                        + ".provider", photo);
                picture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(picture, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two checks are independent, and each acts only on RESULT_OK, so a cancelled camera
        // or picker leaves the screen unchanged.
        if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent nIntent =
                    new Intent(JigsawPuzzleMainGameActivity.this, JigsawPuzzleSelectDifficultyActivity.class);

            // This may be the path restored in onCreate if the activity was recreated while the
            // camera was open.
            nIntent.putExtra("currentPhotoPath", photoPath);

            startActivityWithInterstitial(JigsawPuzzleSelectDifficultyActivity.class, getInterstitialStep(), nIntent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }

        if(requestCode == REQUEST_GALLERY_IMAGE && resultCode == RESULT_OK) {
            Uri photoUri = data.getData();

            Intent nIntent =
                    new Intent(JigsawPuzzleMainGameActivity.this, JigsawPuzzleSelectDifficultyActivity.class);

            // The Uri is sent as a string, so the next screen must parse it back.
            nIntent.putExtra("currentPhotoUri", photoUri.toString());

            startActivityWithInterstitial(JigsawPuzzleSelectDifficultyActivity.class, getInterstitialStep(), nIntent);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    @Override
    public void onMyBackPressed() {
        // Back goes to the game gallery instead of just finishing this screen.
        ActivityLauncher.callActivity(this, GameGalleryActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any other setup, so a pending capture result still finds its file.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("currentPhotoPath");
        }
        setContentView(R.layout.jigsaw_puzzle_main);

        // Preloaded now, so an interstitial can be ready by the time an image is chosen.
        AdPreloadManager.getInstance(getApplicationContext()).preloadInterstitial();

        FloatingActionButton galleryButton = findViewById(R.id.galleryButton);

        // The null checks let layouts without these buttons load without crashing.
        if(galleryButton != null){
            galleryButton.setColorFilter(Color.WHITE);
            galleryButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        }

        FloatingActionButton cameraButton = findViewById(R.id.cameraButton);

        if(cameraButton != null){
            cameraButton.setColorFilter(Color.WHITE);
            cameraButton.setBackgroundTintList(ColorStateList.valueOf(Color.DKGRAY));
        }

        // Any failure while loading names or setting up the grid becomes a toast, and the grid
        // stays empty.
        try {

            final String[] imageNames = new ContentLoader().getJigsawImages(this);

            GridView grid = findViewById(R.id.grid);

            grid.setAdapter(new ImageGridAdapter(this, imageNames));

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                    Intent intent = new Intent(getApplicationContext(), JigsawPuzzleSelectDifficultyActivity.class);
                    // The modulo keeps the index inside the array; for example, position 7 with 5
                    // names gives index 2.
                    intent.putExtra("url-image", imageNames[position % imageNames.length]);

                    startActivityWithInterstitial(JigsawPuzzleSelectDifficultyActivity.class, getInterstitialStep(), intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            });
        } catch (Exception e) {
            ToastUtils.showShortBottom(this, e.getLocalizedMessage());
        }

        AnalyticsTracker.getInstance().logEvent("jigsaw");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a camera result that arrives after recreation can still be matched to its file.
        outState.putString("currentPhotoPath", photoPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_PERMISSION: {
                // Only the first result is checked because one permission is requested. An empty
                // array, as from a cancelled request, means no retry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A throwaway View is passed because these handlers ignore their view
                    // argument.
                    getImageFromCamera(new View(this));
                }
                break;
            }
            case REQUEST_READ_STORAGE_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImageFromGallery(new View(this));
                }
                break;
            }
        }
    }

    public void selectImageFromGallery(View view){
        // Without the permission, this only asks for it; the picker opens later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    JigsawPuzzleMainGameActivity.REQUEST_READ_STORAGE_PERMISSION);
        } else {
            Intent loadFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            loadFromGalleryIntent.setType("image/*");
            startActivityForResult(loadFromGalleryIntent,
                    JigsawPuzzleMainGameActivity.REQUEST_GALLERY_IMAGE);
        }
    }
}
