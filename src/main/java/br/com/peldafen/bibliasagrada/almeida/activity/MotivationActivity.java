/*
 * Shows one remote motivational image full-width and lets the user choose which categories feed
 * it, share or save it, toggle an opening message, or go to the dashboard. onCreate builds the
 * category names, wires the buttons and posts a delayed start through the handler. That start runs
 * fetchImageUrl on a worker thread, which picks a random enabled category, reads JSON from the
 * matching endpoint and hands the image URL back to the UI thread for Glide. Category choices and
 * the opening-message flag live in getSpUtil preferences. Share and save both read whatever
 * drawable motivationImage currently holds, so they rely on a finished load.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.AppStoreLauncher;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MotivationActivity extends BaseAppCompatActivity {

    /**
     * Preference key whose stored value is true when the opening message should show, defaulting
     * to true when unset; the checkbox on screen displays the inverse of this value.
     */
    public static String SHOW_OPENING_MESSAGE = "SHOW_OPENING_MESSAGE";

    private ImageView motivationImage;
    private CheckBox showOpeningCheckBox;
    /**
     * Filled in onCreate from string resources, and each display string doubles as its own
     * preference key. A position here indexes apiUrls directly, so both arrays must keep the same
     * order and length.
     */
    private String[] categoryNames;

    /**
     * Created along with the activity on the main thread, so posted runnables run there;
     * pendingRunnable is kept so onDestroy can cancel the delayed first load.
     */
    private Handler handler = new Handler();
    private Runnable pendingRunnable;

    /**
     * One endpoint per category, addressed by the category's position in categoryNames: five
     * entries for the five names built in onCreate.
     */
    private final String[] apiUrls = {
            "https://motivation.example/api/random.php?config=oracao&limit=1",
            "https://motivation.example/api/random.php?config=oracao&limit=1",
            "https://motivation.example/api/random.php?config=oracao&limit=1",
            "https://motivation.example/api/random.php?config=oracao&limit=1",
            "https://motivation.example/api/random.php?config=oracao&limit=1"
    };

    private void startImageLoad() {
        // Network access on the main thread throws NetworkOnMainThreadException, so the fetch runs
        // on a plain background thread that is not tracked or cancelled.
        new Thread(this::fetchImageUrl).start();
    }

    /**
     * Returns the Integer positions of categories whose saved flag is true or unset; for example,
     * with false stored for the second and fourth names the result is [0, 2, 4]. It is called from
     * the worker thread, which is why the dialog is posted with runOnUiThread.
     */
    private List getEnabledCategoryIndexes() {
        List enabled = new ArrayList<>();

        for (int i = 0; i < categoryNames.length; i++) {
            if (getSpUtil().getBoolean(categoryNames[i], true)) {
                enabled.add(i);
            }
        }

        // An empty list both raises the dialog here and makes fetchImageUrl blank the image, so
        // the caller does not show it again.
        if (enabled.isEmpty()) {
            runOnUiThread(this::showNoCategoryDialog);
        }

        return enabled;
    }

    private void clearImage() {
        motivationImage.setBackgroundColor(Color.BLACK);
    }

    private void showImageUrl(String imageUrl) {
        // The URL arrives asynchronously and may land after the activity is gone; Glide.with
        // rejects a destroyed activity, so the result is dropped instead.
        if (isDestroyed()) {
            return;
        }
        if (imageUrl != null) {
            loadImage(imageUrl);
        } else {
            // A null URL means the request failed or returned no image; clearing the drawable
            // keeps share and save from acting on a previous picture.
            motivationImage.setImageDrawable(null);
            motivationImage.setBackgroundColor(Color.BLACK);
        }
    }

    private void fetchImageUrl() {
        List enabled = getEnabledCategoryIndexes();

        if (enabled.isEmpty()) {
            runOnUiThread(this::clearImage);
            return;
        }

        // escolhe apenas uma categoria entre as ativas
        int randomIndex = (int) (Math.random() * enabled.size());
        // The list holds category positions, not list positions: with enabled [0, 2, 4] and
        // randomIndex 2, selectedIndex is 4 and apiUrls[4] is requested.
        int selectedIndex = (int) enabled.get(randomIndex);

        String urlString = apiUrls[selectedIndex];

        String finalImageUrl = null;

        try {
            URL url = new URL(urlString);
            // openConnection does not contact the server; connect does, and getInputStream throws
            // on an error status, which lands in the catch below and leaves the URL null.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.connect();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream())
            );

            StringBuilder json = new StringBuilder();
            String line;

            // readLine drops line breaks; JSON allows raw newlines only as whitespace between
            // tokens, so joining the lines keeps the document parseable.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }

            reader.close();

            JSONObject obj = new JSONObject(json.toString());
            // Expects a body shaped like {"images": [{"image_url": ...}]}; a missing or non-array
            // "images" gives null here rather than an exception, and only the first element is
            // used.
            JSONArray images = obj.optJSONArray("images");

            if (images != null && images.length() > 0) {
                JSONObject first = images.getJSONObject(0);
                // The null fallback applies when the key is absent, so a missing field ends in the
                // black placeholder.
                String imageUrl = first.optString("image_url", null);

                // forçar HTTPS
                if (imageUrl != null && imageUrl.startsWith("http://")) {
                    imageUrl = imageUrl.replace("http://", "https://");
                }

                finalImageUrl = imageUrl;
            }

        } catch (Exception e) {
            // Any failure here, whether network, status or JSON, leaves finalImageUrl null, so the
            // UI shows the black placeholder instead of crashing.
            e.printStackTrace();
        }

        // finalImageUrl is reassigned above and so cannot be captured by the lambda; this
        // effectively final copy can.
        String resultUrl = finalImageUrl;
        runOnUiThread(() -> showImageUrl(resultUrl));
    }

    /**
     * Runs on the UI thread only, posted from getEnabledCategoryIndexes while that runs on the
     * worker thread.
     */
    private void showNoCategoryDialog() {
        new AlertDialog.Builder( this )
                .setTitle(getString(R.string.alert_atention))
                .setMessage(getString(R.string.select_at_least_one_category))
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onDestroy() {
        // Cancels the 100 ms delayed start if the activity dies first; a worker thread already
        // running is not stopped, and showImageUrl's isDestroyed check covers its result.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        super.onDestroy();
    }

    private void onShareClick(View view) {
        shareImage();
    }

    private void onSaveClick(View view) {
        // Below Android Q the file goes to the public Pictures folder, which needs
        // WRITE_EXTERNAL_STORAGE; from Q on, the MediaStore insert needs no runtime permission.
        // Request code 101 is matched in onRequestPermissionsResult, which resumes the save once
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                saveImageToStorage();
            }
        } else {
            saveImageToStorage();
        }
    }

    /**
     * A checked box means the message should not show, so the stored flag is the inverse of
     * isChecked; checking also shows the explanation dialog.
     */
    private void onOpeningMessageToggled(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            getSpUtil().putBoolean(SHOW_OPENING_MESSAGE, false);
            showOpeningMessageDialog();
        } else {
            getSpUtil().putBoolean(SHOW_OPENING_MESSAGE, true);
        }
    }

    private void openDashboard(View view) {
        // finish removes this screen, so Back from the dashboard does not return here.
        startActivityLogged(this, new Intent(this, DashboardActivity.class));
        finish();
    }

    private void openUrlFromDialog(String url, AlertDialog dialog, View view) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser is launched before the dialog is dismissed; dismissing happens whether or
        // not an app handled the intent.
        startActivityLogged(this, intent);

        dialog.dismiss();
    }

    private void openSiteClick(View view) {
        showAboutDialog("https://motivation.example");
    }

    /**
     * Runs after the box has already changed, so the count includes the new state. If cb was the
     * only checked box and is unchecked, the count is 0: setChecked(true) re-fires this listener
     * with isChecked true, which counts 1 and stores true, and the return keeps false from being
     * stored.
     */
    private void onCategoryChecked(List list, CheckBox cb, String key, CompoundButton buttonView, boolean isChecked) {

        //validation: at least one category must be selected
        int selected = 0;
        for (CheckBox box : (List<CheckBox>) list) {
            if (box.isChecked()) {
                selected++;
            }
        }

        if (selected == 0) {
            cb.setChecked(true);
            Toast.makeText(
                    this,
                    getString(R.string.select_at_least_one_category),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        getSpUtil().putBoolean(key, isChecked);
    }

    /**
     * fitCenter matches the FIT_CENTER scale type set in onCreate; Glide loads asynchronously, so
     * the drawable changes only when the download completes.
     */
    private void loadImage(String url) {
        Glide.with(this)
                .load(url)
                .fitCenter()
                .into(motivationImage);
    }

    private void saveImageToStorage() {
        try {
            // A null or non-bitmap drawable makes this line throw, which the catch turns into the
            // "Error" toast.
            Bitmap bitmap = ((BitmapDrawable) motivationImage.getDrawable()).getBitmap();

            OutputStream fos;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                // The millisecond timestamp gives each save its own name, so repeated saves add
                // files instead of overwriting.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "motivacao_" + System.currentTimeMillis() + ".png");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                // RELATIVE_PATH places the file under Pictures/Motivation in shared storage; it
                // only exists from Android Q, which this branch requires.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Motivation");

                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                fos = getContentResolver().openOutputStream(uri);

            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Motivation");
                if (!dir.exists()) dir.mkdirs();

                File file = new File(dir, "motivacao_" + System.currentTimeMillis() + ".png");
                fos = new FileOutputStream(file);

                Uri.fromFile(file);
            }

            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            Toast.makeText(this, getString(R.string.image_saved), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareImage() {
        try {
            Drawable drawable = motivationImage.getDrawable();
            // instanceof is also false for null, so this single check covers both an empty image
            // and a drawable type other than BitmapDrawable.
            if (!(drawable instanceof BitmapDrawable)) {
                Toast.makeText(this, "Error: Invalid image to share.", Toast.LENGTH_SHORT).show();
                return;
            }

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            File cachePath = new File(getCacheDir(), "images");
            if (!cachePath.exists()) cachePath.mkdirs();

            // A fixed name means each share overwrites the last, keeping a single cached file in
            // the app's cache directory.
            File imageFile = new File(cachePath, "share.png");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            // The authority must match a FileProvider declared as the package name plus
            // ".provider", and the file must sit under one of its configured paths; otherwise this
            // throws and the catch shows "Error".
            Uri imageUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    imageFile
            );

            String playStoreLink = AppStoreLauncher.getGooglePlayUrl(getPackageName());
            String downloadAppStr = getString(R.string.download_app);
            String checkoutStr = getString(R.string.checkout_to_download_the_app);
            // Builds text like two blank lines, the download label and a colon, the store link, a
            // blank line, then the checkout line and the store name on the last line.
            String playStoreText =
                    "\n\n" + downloadAppStr + ":\n" +
                    playStoreLink + "\n\n" +
                    checkoutStr + "\n" +
                    getString(R.string.playstore);


            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, playStoreText);

            // Without this grant the receiving app could not open the content URI from
            // EXTRA_STREAM.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityLogged(this, Intent.createChooser(shareIntent, getString(R.string.share_image)));

        } catch (Exception e) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the dialog in code: a theme-colored title bar, the message and a flat OK button. The
     * window gets a white GradientDrawable with a 48 px corner radius, so the dialog shows rounded
     * corners behind the white root.
     */
    private void showOpeningMessageDialog() {

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, 0);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView( this );
        title.setText( getString(R.string.opening_message_title) );
        title.setBackgroundColor( getSavedThemeColor() );
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(40, 32, 40, 32);
        title.setTypeface(null, Typeface.BOLD);

        TextView message = new TextView(this);
        message.setText( getString(R.string.opening_message_content) );
        message.setTextSize(16);
        message.setTextColor(0xFF333333);
        message.setPadding(40, 32, 40, 32);

        Button ok = new Button( this );
        ok.setText("OK");
        ok.setBackgroundColor( Color.TRANSPARENT );
        ok.setTextColor( getSavedThemeColor() );
        ok.setPadding(32, 16, 32, 32);
        ok.setAllCaps(false);

        root.addView( title );
        root.addView( message );
        root.addView( ok );

        AlertDialog.Builder b = new AlertDialog.Builder( this );
        b.setView(root);

        AlertDialog dialog = b.create();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(48);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(gd);
        }

        // The listener is attached after create because it needs the dialog reference to dismiss
        // it.
        ok.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Same rounded, theme-colored layout as the opening-message dialog, with Close and Visit
     * aligned to the end; Visit opens url through openUrlFromDialog, which also dismisses.
     */
    private void showAboutDialog(String url) {

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, 0, 0, 0);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView( this );
        title.setText( getString(R.string.partner_site_name) );
        title.setBackgroundColor( getSavedThemeColor() );
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(40, 32, 40, 32);
        title.setTypeface(null, Typeface.BOLD);

        TextView about = new TextView( this );
        about.setText( getString(R.string.about_partner_site) );
        about.setTextSize(16);
        about.setTextColor( 0xFF333333 );
        about.setPadding(40, 32, 40, 32);

        LinearLayout actions = new LinearLayout( this );
        actions.setOrientation( LinearLayout.HORIZONTAL );
        actions.setGravity( Gravity.END );
        actions.setPadding(0, 0, 0, 32);

        Button close = new Button( this );
        close.setText( getString(R.string.close) );
        close.setAllCaps( false );
        close.setTextColor( getSavedThemeColor() );
        close.setBackgroundColor(Color.TRANSPARENT);
        close.setPadding(32, 16, 32, 16);

        Button visit = new Button( this );
        visit.setText( getString(R.string.visit_site) );
        visit.setAllCaps( false );
        visit.setBackgroundColor(Color.TRANSPARENT);
        visit.setTextColor( getSavedThemeColor() );
        visit.setPadding(32, 16, 32, 16);

        actions.addView( close );
        actions.addView( visit );

        root.addView( title );
        root.addView( about );
        root.addView( actions );

        AlertDialog.Builder b = new AlertDialog.Builder( this );
        b.setView(root);

        AlertDialog dialog = b.create();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(48);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(gd);
        }

        close.setOnClickListener(v -> dialog.dismiss());
        visit.setOnClickListener(v -> openUrlFromDialog(url, dialog, v));

        dialog.show();
    }

    /**
     * Each checkbox writes its preference as soon as it changes; the popup does not start a new
     * load, so choices apply the next time fetchImageUrl runs.
     */
    private void showCategoriesMenu(View anchor) {
        //Pop up de opções com os checkbox
        //Grava alterações ao clicar nas opções

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(30, 30, 30, 30);

        TextView title = new TextView(this);
        title.setText(getString(R.string.categories));
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(20, 20, 20, 20);
        title.setTextSize(18);
        layout.addView(title);

        // LINHA DIVISÓRIA 1
        View divider1 = new View(this);
        divider1.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1 ));
        divider1.setBackgroundColor(Color.parseColor("#DDDDDD"));
        layout.addView(divider1);

        // Every checkbox's listener captures this same list, so onCategoryChecked can count the
        // state of all boxes.
        List lt = new ArrayList<>();
        for (String s : categoryNames) {
            CheckBox cb = new CheckBox(this);
            cb.setText(s);
            cb.setTextSize(16);
            cb.setPadding(10, 20, 10, 20);

            // Estado salvo
            boolean saved = getSpUtil().getBoolean(s, true);
            // The saved state is applied before the listener is attached, so filling the menu
            // never triggers onCategoryChecked or writes preferences.
            cb.setChecked(saved);

            layout.addView(cb);
            lt.add(cb);

            cb.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCategoryChecked(lt, cb, s, buttonView, isChecked));
        }

        // LINHA DIVISÓRIA 2
        View divider2 = new View(this);
        divider2.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, 1 ));
        divider2.setBackgroundColor(Color.parseColor("#DDDDDD"));
        layout.addView(divider2);

        TextView site = new TextView(this);
        site.setText("Motivation.example");
        site.setTextColor(Color.BLACK);
        site.setTypeface(null, Typeface.BOLD);
        site.setAllCaps(false);
        site.setPadding(10, 20, 10, 20);
        site.setOnClickListener(v -> openSiteClick(v));
        layout.addView(site);

        // The final true makes the popup focusable, so it takes input focus and a touch outside
        // dismisses it.
        PopupWindow popup = new PopupWindow(
                layout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true
        );

        popup.setElevation(10);
        popup.showAsDropDown(anchor, 0, 10);

        // Fecha ao clicar fora
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivation);

        // Order matters: each position selects the endpoint at the same position in apiUrls.
        categoryNames = new String[] {
                getString(R.string.inspirational),
                getString(R.string.motivational),
                getString(R.string.contrary),
                getString(R.string.supplies),
                getString(R.string.devotionals)
        };

        LinearLayout mainLinearLayout = findViewById(R.id.mainLinearLayout);
        int savedColor = getSavedThemeColor();
        // A color of 0 is treated as none saved, leaving the layout's own background.
        if (savedColor != 0) {
            mainLinearLayout.setBackgroundColor(savedColor);
        }

        motivationImage = findViewById(R.id.motivationImage);

        showOpeningCheckBox = findViewById(R.id.showOpeningCheckBox);
        // Inverted because a checked box means the opening message is hidden.
        showOpeningCheckBox.setChecked(!getSpUtil().getBoolean(SHOW_OPENING_MESSAGE, true));

        // The existing params object is changed in place before first layout, so the image fills
        // the width while adjustViewBounds sets its height.
        ViewGroup.LayoutParams params = motivationImage.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        motivationImage.setAdjustViewBounds(true);
        motivationImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The start is posted 100 ms later on the main thread, which then spawns the worker
        // thread; the runnable is kept so onDestroy can remove it.
        pendingRunnable = this::startImageLoad;
        handler.postDelayed(pendingRunnable, 100);

        ImageButton btnCategories = findViewById(R.id.btnCategories);
        btnCategories.setBackgroundColor(getSavedThemeColor());
        btnCategories.setOnClickListener(v -> showCategoriesMenu(v));

        findViewById(R.id.btnShare).setOnClickListener( v -> onShareClick(v));
        findViewById(R.id.btnSave).setOnClickListener( v -> onSaveClick(v));
        // Attached after the initial setChecked above, so restoring the saved state neither writes
        // the preference nor opens the dialog.
        showOpeningCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onOpeningMessageToggled(buttonView, isChecked));
        // Botão Dashboard
        Button btnDashboard = findViewById(R.id.btnDashboard);
        btnDashboard.setBackgroundColor( getSavedThemeColor() );
        btnDashboard.setText( getString(R.string.dashboard) );
        btnDashboard.setTextColor( Color.WHITE );
        btnDashboard.setOnClickListener(v -> openDashboard(v));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 matches the request in onSaveClick; only one permission was asked for, so only the
        // first result is checked.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToStorage();
            } else {
                Toast.makeText(this, "Permition Denied.", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Logs a debug line and then starts the activity; a null intent is silently ignored. Every
     * caller here passes this activity as the context, so no new-task flag is needed.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");

        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }
}
