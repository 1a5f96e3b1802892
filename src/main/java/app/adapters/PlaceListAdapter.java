/*
 * Shows a list of SimplePlace entries, each row with a numbered bold title, a multi-line
 * description and a button that opens the verse tied to the place. The theme color is read once at
 * construction, while screen mode and font settings are read on every row through one lazily
 * created PreferenceStore. Pressing a row's button runs a PlaceClickListener. The listener checks
 * that the verse exists in BibleDatabase, saves it as the current reading position and in history,
 * starts MainActivity, and records the row position under a key picked by the selected mission.
 */
package app.adapters;

import app.content.BibleDatabase;
import app.util.LocaleUtils;
import app.util.ActivityLauncher;
import app.util.PreferenceStore;
import app.util.PreferenceKeys;
import br.com.peldafen.bibliasagrada.almeida.activity.MainActivity;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;
import br.com.peldafen.bibliasagrada.almeida.util.TypefaceUtil;
import br.com.googleplaces.models.SimplePlace;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import br.com.peldafen.bibliasagrada.almeida.R;

public class PlaceListAdapter extends ArrayAdapter {

    private Context context;
    private List items = new ArrayList();
    private BibleDatabase database = null;
    /**
     * Fixed in the constructor, so a later change to THEME_COLOR shows only in a new adapter.
     */
    private int themeColor;
    private PreferenceStore settings = null;
    private float textSize = 20;

    /**
     * The two ints go straight to ArrayAdapter as the row layout id and the text view id, together
     * with the list of places.
     */
    public PlaceListAdapter(Context context, int textViewResourceId,
                              int testNumber, List values) {
        super(context, textViewResourceId, testNumber, values);
        this.context = context;
        database = new BibleDatabase(context);
        themeColor = getThemeColor(context);
    }

    private PreferenceStore getSettings() {
        if (settings == null) {
            settings = new PreferenceStore(context);
        }
        return settings;
    }

    /**
     * A stored THEME_COLOR of 0 counts as unset, so the color comes from resources: theme_color
     * when LocaleUtils.hasDefaultColor is true, otherwise theme_color_alternate.
     */
    public int getThemeColor(Context activity) {
        int themeColor = getSettings().getInt("THEME_COLOR", 0);
        if (themeColor == 0) {
            return ContextCompat.getColor(activity,
                    LocaleUtils.hasDefaultColor(activity) ? R.color.theme_color : R.color.theme_color_alternate);
        } else {
            return themeColor;
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater;
        View itemView = convertView;
        inflater = (LayoutInflater)super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.item_places, (ViewGroup)null);
        }
        SimplePlace place = (SimplePlace) this.getItem(position);
        Button goButton;
        TextView placeTitleTextView;
        TextView placeDescriptionTextView;
        goButton = itemView.findViewById(R.id.place_go_button);
        LocaleUtils.getCurrentLocale(context);
        String goText = place.verseDescription;
        goButton.setText(goText);
		goButton.setBackgroundColor(this.themeColor);
		// The row position travels on the button tag so the click listener can record which place
		// was chosen.
		goButton.setTag(position);
        if (database == null) {
            database = new BibleDatabase(context);
        }
		// A new listener is attached each time the row is bound, replacing the one for whatever
		// place the recycled view showed before.
		goButton.setOnClickListener(new PlaceClickListener(database, place,
                getSettings(), context));
		placeTitleTextView = itemView.findViewById(R.id.tv_list_item);
		placeTitleTextView.setTextColor(this.themeColor);
        placeTitleTextView.setTypeface(null, Typeface.BOLD);
		placeDescriptionTextView = itemView.findViewById(R.id.place_description);
        getThemeColor(context);
        String placeTitle = place.title;
        // Puts each part of the title split at " - " on its own line, then prefixes the place id;
        // id 3 with title "North - South" shows "3 - North" above "South".
        if (placeTitle.contains(" - ")) {
            placeTitle = placeTitle.replace(" - ", "\n");
        }
        placeTitleTextView.setText(place.id + " - " + placeTitle);
        String placeDescription = place.description;
        // Every hyphen in the description becomes a line break; a null description skips the
        // replace and is set as it is.
        if (placeDescription != null && placeDescription.contains("-")) {
            placeDescription = placeDescription.replace("-", "\n");
        }
		placeDescriptionTextView.setText(placeDescription);
		placeDescriptionTextView.setTextSize(19);
        TypefaceUtil.applyFontType(this.context, placeDescriptionTextView,
                getSettings());
		// Visibility is set in both branches because a recycled row may carry the other state; a
		// book id of 0 hides the button.
		if (place.bookId == 0) {
		    goButton.setVisibility(View.GONE);
		} else {
		    goButton.setVisibility(View.VISIBLE);
		}
        int screenMode = ThemeColors.getScreenMode(getSettings());
        LinearLayout linearLayout1 = (LinearLayout)itemView.findViewById(R.id.place_layout_1);
        LinearLayout linearLayout2 = (LinearLayout)itemView.findViewById(R.id.place_layout_2);
        // Mode 0 paints both layouts and the description dark gray with white text, and mode 1
        // paints them white with black text. Any other mode leaves the colors a recycled row
        // already had.
        switch (screenMode) {
            case 0:
                linearLayout1.setBackgroundColor(Color.DKGRAY);
                linearLayout2.setBackgroundColor(Color.DKGRAY);
                placeDescriptionTextView.setBackgroundColor(Color.DKGRAY);
                placeDescriptionTextView.setTextColor(Color.WHITE);
                break;
            case 1:
                linearLayout1.setBackgroundColor(Color.WHITE);
                linearLayout2.setBackgroundColor(Color.WHITE);
                placeDescriptionTextView.setBackgroundColor(Color.WHITE);
                placeDescriptionTextView.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
		return itemView;
    }

    /**
     * Captures the place and the shared database, settings and context when the row is bound, so a
     * click acts on that row's place.
     */
    private static class PlaceClickListener implements View.OnClickListener {

        private SimplePlace place;
        private BibleDatabase database;
        private PreferenceStore settings;
        private Context context;

        protected PlaceClickListener(BibleDatabase database, SimplePlace place,
                                     PreferenceStore settings, Context context) {
            this.database = database;
            this.place = place;
            this.settings = settings;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Hashtable params;
            int verseNumber;
            // Any exception ends the handler silently and skips the remaining steps.
            try {
                // Nothing happens unless the database returns a verse id above 0 for the place's
                // book, chapter and verse.
                if (database.getVerseId(place.bookId, place.chapterNumber,
                        place.verseNumber) > 0) {
                    // The same book, chapter and verse go to MainActivity as strings and into
                    // settings as ints. The verse is also saved under LAST_VERSE_KEY and in
                    // history.
                    params = new Hashtable();
                    String bookIdText = Integer.toString(place.bookId);
                    String chapterNumberText = Integer.toString(place.chapterNumber);
                    String verseNumberText = Integer.toString(place.verseNumber);
                    params.put("BOOK_ID", bookIdText);
                    params.put("CHAPTER_NUMBER", chapterNumberText);
                    params.put("VERSE_NUMBER", verseNumberText);
                    settings.putInt("BOOK_ID", place.bookId);
                    settings.putInt("CHAPTER_NUMBER", place.chapterNumber);
                    settings.putInt("VERSE_NUMBER", place.verseNumber);
                    settings.putInt(PreferenceKeys.LAST_VERSE_KEY,
                            place.verseNumber);
                    database.saveHistory(place.bookId, place.chapterNumber,
                            place.verseNumber);
                    verseNumber = place.verseNumber;
                    // The second lookup uses the verse number clamped to at least 1, while the
                    // params keep the original number. MainActivity starts only if this lookup
                    // also finds a verse.
                    if (verseNumber <= 0) {
                        verseNumber = 1;
                    }
                    int result = database.getVerseId(place.bookId, place.chapterNumber,
                            verseNumber);
                    if (result > 0) {
                        ActivityLauncher.callActivityWithParams(context,
                                MainActivity.class, params);
                    }
                    // The row position from the button tag is stored whether or not the activity
                    // started. MISSION_SELECTED_ID picks the key and defaults to 4, the ROME key;
                    // values outside 1 to 4 store nothing.
                    int index = (Integer) v.getTag();
                    int missionSelectedId = settings.getInt(
                            "MISSION_SELECTED_ID", 4);
                    if (missionSelectedId == 1) {
                        settings.putInt("LAST_SELECTED_MISSION_1_INDEX", index);
                    }
                    if (missionSelectedId == 2) {
                        settings.putInt("LAST_SELECTED_MISSION_2_INDEX", index);
                    }
                    if (missionSelectedId == 3) {
                        settings.putInt("LAST_SELECTED_MISSION_3_INDEX", index);
                    }
                    if (missionSelectedId == 4) {
                        settings.putInt("LAST_SELECTED_MISSION_ROME_INDEX", index);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
