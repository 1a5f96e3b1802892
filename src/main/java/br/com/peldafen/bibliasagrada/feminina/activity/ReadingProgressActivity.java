/*
 * Shows reading progress through the Bible as a list: a summary row for the Old Testament followed
 * by its books, then a summary row for the New Testament followed by its books, all taken from one
 * ProgressReport. onCreate builds a loading dialog and fills the list; onResume styles the title
 * bar and sets up the ad area. Because onCreate already runs on the UI thread, runOnUiThread
 * executes the loading runnable at once, so the dialog is shown and dismissed within that same
 * call.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.ProgressAdapter;
import br.com.peldafen.bibliasagrada.feminina.listener.ProgressItemClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.ProgressReport;
import br.com.peldafen.bibliasagrada.feminina.model.ProgressSummary;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.PreferenceStore;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;

public class ReadingProgressActivity extends BaseActivity {

    private PreferenceStore preferences;
    private AlertDialog loadingDialog;

    private List<ProgressSummary> progressItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_progress);

        loadingDialog = new SpotsDialog.Builder()
            .setContext(this)
            .setMessage(getString(R.string.loading))
            .setCancelable(true)
            .build();

        runOnUiThread(new Runnable() {

            // The adapter is attached first and is given the same list object that is filled
            // afterwards, in display order.
            private void loadProgress(final AlertDialog dialog) {

                ProgressReport pr = getDatabase().getReadingProgress();
                ListView lv = findViewById(R.id.historicResults);
                ProgressAdapter adapter = new ProgressAdapter(ReadingProgressActivity.this, R.layout.reading_progress_item, R.id.historicDescription, progressItems);
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new ProgressItemClickListener(ReadingProgressActivity.this));
                ProgressSummary firstSummary = new ProgressSummary();
                firstSummary.setTitle(getString(R.string.search_scope_old_testament));
                firstSummary.setReadChapters(pr.getOldTestamentRead());
                firstSummary.setTotalChapters(pr.getOldTestamentTotal());
                firstSummary.setBookId(0);
                // The percentage is truncated, not rounded: 100 read of 929 gives 10.76, shown as
                // "10%". With 0 of 0 the division yields NaN, which casts to 0.
                double percentage = (((double) firstSummary.getReadChapters() / (double) firstSummary.getTotalChapters()) * 100);

                firstSummary.setPercentage(((int) percentage) + "%");

                progressItems.add(firstSummary);

                // Summary rows carry book id 0; the book rows come straight from the report.
                pr.getOldTestamentBooks();
                progressItems.addAll(pr.getOldTestamentBooks());

                ProgressSummary secondSummary = new ProgressSummary();
                secondSummary.setTitle(getString(R.string.search_scope_new_testament));
                secondSummary.setReadChapters(pr.getNewTestamentRead());
                secondSummary.setTotalChapters(pr.getNewTestamentTotal());
                secondSummary.setBookId(0);
                percentage = (((double) secondSummary.getReadChapters() / (double) secondSummary.getTotalChapters()) * 100);
                secondSummary.setPercentage(((int) percentage) + "%");

                progressItems.add(secondSummary);

                pr.getNewTestamentBooks();
                progressItems.addAll(pr.getNewTestamentBooks());

                // Mode 0 gives a dark gray background and mode 1, the default, white; any other
                // value leaves the background unchanged.
                int screenMode = getPreferences().getInt("SCREEN_MODE", 1);
                LinearLayout linearlayout = findViewById(R.id.linearlayout);
                switch(screenMode){
                    case 0:
                        linearlayout.setBackgroundColor(Color.DKGRAY );
                        break;
                    case 1:
                        linearlayout.setBackgroundColor(Color.WHITE );
                        break;
                }
                // Closes the loading dialog if it is still showing; errors while dismissing are
                // ignored.
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {
                }

            }

            @Override
            public void run() {
                loadingDialog.show();
                loadProgress(loadingDialog);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        LinearLayout titleLayout = findViewById(R.id.historicTitleLayout);

        int accentColor = getThemeColor();

        // Falls back to the app's theme color resource when no theme color is set.
        if (accentColor == 0)
            accentColor = ContextCompat.getColor(this, R.color.theme);

        if (accentColor != 0) titleLayout.setBackgroundColor(accentColor);


        // Replaces the dialog built in onCreate with one that cannot be cancelled; the earlier one
        // has already been shown and dismissed by the time onResume runs.
        loadingDialog = new SpotsDialog.Builder()
            .setContext(this)
            .setMessage(getString(R.string.loading))
            .setCancelable(false)
            .build();

        TextView title = findViewById(R.id.historicTitle);
        title.setText(getString(R.string.reading_progress));

        LinearLayout linearLayout = findViewById(R.id.adView);

        ThemeHelper.setupAdView(ThemeHelper.getScreenMode(getPreferences()), linearLayout);

    }

}
