/*
 * Shows the saved search history as colored, clickable verse lines. Every onResume colors the
 * title, builds loadingDialog, reloads the list from getDatabase().getHistoric(), and then loads
 * the banner. An empty list shows a message and clears any bound adapter. A non-empty one goes to
 * showHistoricResults, which turns each verse into HTML display text and binds a HistoricAdapter
 * with a VerseClickListener. onCreate wires the delete button to
 * DialogUtils.showDeleteHistoricDialog with the list view, and runs a j_2.g_2 chain on that button
 * once per install.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.adapter.HistoricAdapter;
import br.com.peldafen.bibliasagrada.feminina.listener.VerseClickListener;
import br.com.peldafen.bibliasagrada.feminina.model.HistoricVerse;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;
import br.com.peldafen.bibliasagrada.feminina.util.DialogUtils;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.PreferenceStore;

import dmax.dialog.f_2;

import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.j_2;

/**
 * Show the historic of each search.
 */
public class HistoricActivity extends BaseActivity {

    private ListView historicList;
	private AlertDialog loadingDialog;
    /**
     * helper is never assigned in this activity; preferences come from getPreferences().
     */
    private PreferenceStore helper;

    private void showHistoricResults(List<HistoricVerse> results) {

        // normalize the description.
        for (Verse result : results) {
            // Finds the first space in the verse text; a text without one leaves the display text
            // untouched at this step.
            int index = result.getText().indexOf(" ");

            if (index > -1) {
				String text = result.getText().substring(index);
				result.setDisplayText(text);
			}

			StringBuilder sb = new StringBuilder();

			// A theme color of 0 means none was chosen, so the theme color resource is used
			// instead.
			int color = getThemeColor();

			if (color == 0) {
				color = ContextCompat.getColor(this,
						R.color.theme);
			}

			// The 0xFFFFFF mask drops the alpha byte before formatting. If lighten returns
			// 0xFF3366CC, the mask leaves 0x3366CC and the string is "#3366CC".
			String htmlColor = String.format("#%06X", (0xFFFFFF & ColorUtils.lighten(color, 0.8f)));

			// show the book, chapter and verse, bolding the book name and
			// verse number.

			String line = " <b><font color=\"" + htmlColor + "\">";

			// Builds two bold colored runs, the book name and then "chapter:verse", followed by "-
			// " and the raw text, for example "Name" then "3:16 " then "- text".
			sb.append(line).append(result.getBookName()).append("</font></b>");
			sb.append(line).append(result.getChapter()).append(":");
			sb.append(result.getVerseNumber()).append(" </font></b>- ");
			sb.append(result.getText());

			// store the formatted line.
			result.setDisplayText(sb.toString());
        }

        historicList = (ListView) findViewById(R.id.historicResults);

        // SCREEN_MODE 0 gives a dark gray background and 1, the default, gives white; any other
        // value leaves the layout background as inflated.
        int screenMode = getPreferences().getInt("SCREEN_MODE", 1);

        LinearLayout linear = (LinearLayout) findViewById(R.id.linearlayout);

        switch (screenMode) {
            case 0:
                linear.setBackgroundColor(Color.DKGRAY);
                break;
            case 1:
                linear.setBackgroundColor(Color.WHITE);
                break;
        }

        HistoricAdapter adapter = new HistoricAdapter(this,
                R.layout.historic_item, R.id.historicDescription, results);

        // The adapter gets the same list whose display texts were just rewritten, so rows show the
        // HTML lines.
        historicList.setAdapter(adapter);
        historicList.setOnItemClickListener(new VerseClickListener(this));

        historicList.requestFocus();
    }

	private void loadHistoric() {

		List<HistoricVerse> historicsVerses =
				getDatabase().getHistoric();

		// historicList is assigned only in showHistoricResults, so on the first empty load it is
		// null and there is nothing to clear.
		if (historicsVerses.size() == 0) {

			int color = getThemeColor();

			MessageUtils.show(this,
					getString(R.string.search_no_historic));


			if (historicList != null) {
				// clear the search results
				historicList.setAdapter(null);
			}

		} else {

			showHistoricResults(historicsVerses);
			// loadingDialog is rebuilt on every resume before loadHistoric and is dismissed only
			// on this non-empty path.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	
        // After the parent handles back, the dashboard is opened and the right-slide transition is
        // applied.
        ActivityNavigator.open(this,
        		DashboardActivity.class);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.historic);

		ImageButton deleteHistoricBtn = (ImageButton) findViewById(R.id.deleteHistoricBtn);

		// The list field is read when the click happens, so the dialog gets whatever list is bound
		// at that moment, or null if none has been shown.
		deleteHistoricBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				DialogUtils.showDeleteHistoricDialog(
						HistoricActivity.this, historicList);
			}
		});

		// Shows if this the first time in this screen
		boolean isFirstTimeInScreen = getPreferences().getBoolean(
				"SHOW_WISH_DELETE_HISTORIC", true);

		// SHOW_WISH_DELETE_HISTORIC defaults to true, so only the first visit runs the chain; the
		// flag is then written false so later visits skip it.
		if (isFirstTimeInScreen) {

			new j_2.g_2(this)
					.L0(deleteHistoricBtn)
					.T(getThemeColor())
					.o0(getString(R.string.wish_delete_historic))
					.B0(getString(R.string.tap_delete_historic))
					.E0(65.0f)

					.x0(new j_2.h_2() {

						@Override
						public void a(j_2 prompt, int state) {


						}
					})

					.S0();

			// The flag is cleared right after the chain, whatever the callback later reports.
			getPreferences().putBoolean("SHOW_WISH_DELETE_HISTORIC", false);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

		LinearLayout historicTitleLayout = (LinearLayout) findViewById(R.id.historicTitleLayout);

		int color = getThemeColor();

		// When no theme color is stored, the title layout keeps its inflated background.
		if (color != 0) {
			historicTitleLayout.setBackgroundColor(color);
		}

		loadingDialog = new f_2.b().d(HistoricActivity.this)
				.f(getString(R.string.loading)).c(false).a();

		TextView historicTitle = (TextView) findViewById(R.id.historicTitle);
		historicTitle.setText(getString(R.string.historic));

		// The history is reloaded on every resume, so deletions made from the dialog show up after
		// returning here.
		loadHistoric();

		// The banner is loaded only after the list, with a config built from the current
		// preferences.
		ThemeHelper.loadBanner(ThemeHelper.createAdConfig(getPreferences()),(LinearLayout) findViewById(R.id.adView));

	}
}
