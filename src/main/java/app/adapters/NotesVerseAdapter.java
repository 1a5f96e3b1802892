/*
 * Binds each BibleVerse to a list row that shows a note for the verse, the verse itself and an
 * annotation button. getView copies the verse's metadata into several TextViews, then builds one
 * HTML string from the note (looked up in the notes map by "bookId:chapter:verse"), a bold
 * coloured verse number and the verse text. It styles that text from preferences read through a
 * PreferenceStore created on first use: font, size, alignment by locale, and colours by screen
 * mode. Selection is tracked in two places: the adapter's own id list, changed by select and
 * deselect, and the verse's isSelected flag, which alone decides the row colour.
 */
package app.adapters;

import app.ui.VerseClickListener;
import app.util.AssetUtils;
import app.util.ColorUtils2;
import app.util.LocaleUtils;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NotesVerseAdapter extends ArrayAdapter {

    /**
     * Serves as context for inflation, resources, assets and preferences, and as the host passed
     * to VerseClickListener; getView returns null while it is null.
     */
    private Activity activity;

    /**
     * Note text per verse, keyed as bookId:chapter:verse, for example "1:3:15"; a value containing
     * '#' is shown as a heading (text before the first '#') and a body (text after it).
     */
    private HashMap notes;

    private PreferenceStore preferences = null;

    /**
     * Builds the store on first call and reuses it, so it must not run before the constructor has
     * set activity.
     */
    private PreferenceStore getPrefs() {
        if (preferences == null) {
            preferences = new PreferenceStore(activity);
        }
        return preferences;
    }

    /**
     * getView right-aligns the verse text when this returns "ar" or "iw".
     */
    public String getLocaleCode() {
        return getPrefs().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.getDefaultLocaleCode(activity));
    }

    /**
     * A stored value of 0 counts as unset and falls back to the white or accent resource, so a
     * colour whose int value is 0 can never take effect.
     */
    public int getThemeColor(Activity activity) {
        int result = getPrefs().getInt("THEME_COLOR", 0);

        if (result == 0) {
            result = LocaleUtils.useWhiteThemeColor(activity) ?
                    ContextCompat.getColor(activity, R.color.white) :
                    ContextCompat.getColor(activity, R.color.accent);
        }

        return result;
    }

    /**
     * Used only when the FONT_SIZE preference is 0 or negative.
     */
    private float textSize = 20.0f;

    /**
     * Holds boxed Integer verse ids; select does not check for duplicates.
     */
    private List selectedIds = new ArrayList();

    public NotesVerseAdapter(Activity activity, @LayoutRes int layout, int resource, List objects, HashMap notes) {
        super(activity, layout, resource, objects);
        this.activity = activity;
        this.notes = notes;
    }

    /**
     * Sorts the list in place and returns that same list, so the caller sees later select and
     * deselect calls.
     */
    public List getSelectedIds() {
        Collections.sort(this.selectedIds);
        return this.selectedIds;
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Adding an id twice stores it twice, and a single deselect then removes only one copy.
     */
    public void select(int verseId) {
        this.selectedIds.add(verseId);
    }

    public void deselect(int verseId) {
        // Integer.valueOf makes this call List.remove(Object); with a plain int it would remove by
        // index, treating the verse id as a position.
        this.selectedIds.remove(Integer.valueOf(verseId));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (activity == null) {
            return null;
        }

        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = convertView;
        // Reuses a recycled row when the list supplies one; inflating with parent but attachToRoot
        // false gives correct layout params without adding the view twice.
        if (view == null) {
            view = vi.inflate(R.layout.reading_list_item_b, parent, false);
        }

        BibleVerse p = (BibleVerse) this.getItem(position);
        // A null item returns the recycled row unchanged, still showing whatever an earlier
        // position wrote into it.
        if (p != null) {
            TextView tt = view.findViewById(R.id.id);
            tt.setText(Integer.toString(p.getId()));

            tt = view.findViewById(R.id.bookid);
            tt.setText(Integer.toString(p.getBookId()));

            tt = view.findViewById(R.id.verseNumber);
            tt.setText(Integer.toString(p.getVerseNumber()));

            tt = view.findViewById(R.id.bookName);
            tt.setText(p.getBookName());

            tt = view.findViewById(R.id.chapterNumber);
            tt.setText(Integer.toString(p.getChapterNumber()));

            tt = view.findViewById(R.id.ismarked);
            tt.setText(Boolean.toString(p.isMarked()));

            tt = view.findViewById(R.id.color);
            tt.setText(Integer.toString(p.getMarkColor()));

            tt = view.findViewById(R.id.favorited);
            tt.setText(Boolean.toString(p.isFavorited()));

            TextView annotationView = view.findViewById(R.id.annotation);
            annotationView.setText(p.getAnnotation());

            TextView selectedView = view.findViewById(R.id.selected);
            selectedView.setText(Boolean.toString(p.isSelected()));

            TextView vt = view.findViewById(R.id.verse);

            StringBuilder vb = new StringBuilder();

            // The mask drops alpha before formatting as six hex digits, for example 0xFF336699
            // becomes "#336699", which the HTML font tag needs.
            int themeColor = getThemeColor(this.activity);
            int manipulatedColor = ColorUtils2.manipulateColor(themeColor, 0.8f);
            String manipulatedColorString =
                    String.format("#%06X", (0xFFFFFF & manipulatedColor));

            String verseString = p.getVerse();

            if (verseString != null) {

                String verseText = null;

                // The first space splits the leading token, shown bold and coloured, from the
                // rest; for "16 For God..." the token is "16" and verseText is " For God..." with
                // its leading space kept.
                int idx = verseString.indexOf(" ");
                if (idx > -1) {
                    verseText = verseString.substring(idx);
                }

                // Notes
                String subtitle;
                StringBuilder noteStringBuilder = new StringBuilder();

                // Must match the key format used when the notes map was filled, or no note will
                // show.
                String key = p.getBookId() + ":" + p.getChapterNumber() + ":" + p.getVerseNumber();
                if (notes.containsKey(key)) {

                    subtitle = (String) notes.get(key);

                    // For "Title#Body" the heading is "Title" and the body is "Body"; a value with
                    // no '#' becomes the heading alone.
                    if (subtitle != null && subtitle.contains("#")) {

                        int i = subtitle.indexOf("#");

                        noteStringBuilder.append("<b><h5>");
                        noteStringBuilder.append("<font color=\"").append(manipulatedColorString).append("\">");
                        noteStringBuilder.append(subtitle.subSequence(0, i));
                        noteStringBuilder.append("</font>");
                        noteStringBuilder.append("<h5/></b>");

                        noteStringBuilder.append("<p/>");
                        noteStringBuilder.append("<h6>");

                        noteStringBuilder.append(subtitle.substring(i + 1));
                        noteStringBuilder.append("<h6/>");

                    } else {
                        noteStringBuilder.append("<b><h5>");
                        noteStringBuilder.append("<font color=\"").append(manipulatedColorString).append("\">");
                        noteStringBuilder.append(subtitle);
                        noteStringBuilder.append("</font><h5/>");
                        noteStringBuilder.append("</b>");
                    }

                    // Paragraph break separating the note block from the verse below it.
                    noteStringBuilder.append("<p/>");
                }

                vb.append(noteStringBuilder);

                vb.append("<b>");
                vb.append("<font color=\"").append(manipulatedColorString).append("\">");
                // With no space in the verse, the coloured bold part stays empty.
                if (idx > -1 && idx < verseString.length()) {
                    vb.append(verseString.substring(0, idx));
                }
                vb.append("</font>");
                vb.append("</b>");
                vb.append(verseText);

                // FROM_HTML_MODE_LEGACY turns the built tags into styled spans for the TextView.
                vt.setText((HtmlCompat.fromHtml(vb.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)));

                PreferenceStore preferenceManager = getPrefs();

                // Null or "Typeface.DEFAULT" selects the default face; each other check is a
                // separate if against a distinct name, so at most one applies, and an unknown name
                // leaves whatever typeface the recycled row already had.
                String fontType = preferenceManager.getString("FONT_TYPE", null);
                if (fontType == null || fontType.equals("Typeface.DEFAULT")) {
                    vt.setTypeface(Typeface.DEFAULT);
                }
                if (fontType != null && fontType.equals("Typeface.MONOSPACE"))
                    vt.setTypeface(Typeface.MONOSPACE);
                if (fontType != null && fontType.equals("Typeface.SANS_SERIF"))
                    vt.setTypeface(Typeface.SANS_SERIF);
                if (fontType != null && fontType.equals("Typeface.SERIF"))
                    vt.setTypeface(Typeface.SERIF);

                // Asset fonts are loaded from their file again each time a row is bound with that
                // setting.
                if (fontType != null && fontType.equals("Palatino Linotype"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/PalatinoLinotype.ttf"));
                if (fontType != null && fontType.equals("Goudy Old Style"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/GoudyOldStyle.ttf"));
                if (fontType != null && fontType.equals("Georgia"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/Georgia.ttf"));
                if (fontType != null && fontType.equals("Century Schoolbook"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/CenturySchoolbook.ttf"));
                if (fontType != null && fontType.equals("Bookman Old Style"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/BookmanOldStyle.ttf"));
                if (fontType != null && fontType.equals("Book Antiqua"))
                    vt.setTypeface(Typeface.createFromAsset(AssetUtils.getAssetManager(this.activity), "fonts/BookAntiqua.ttf"));

                // TextView.setTextSize(float) treats the value as scaled pixels.
                float fontSize = preferenceManager.getFloat("FONT_SIZE", 20.0f);
                if (fontSize > 0) {
                    vt.setTextSize(fontSize);
                } else {
                    vt.setTextSize(this.getTextSize());
                }

                int gravity = Gravity.LEFT;

                String languageCode = getLocaleCode();

                if ("ar".equals(languageCode) || "iw".equals(languageCode)) {
                    gravity = Gravity.RIGHT;
                }

                vt.setGravity(gravity);

                // Modes 1 and 2 give black text and mode 0 white; any other value keeps the text
                // colour the recycled view had.
                int mode = preferenceManager.getInt("SCREEN_MODE", 1);
                switch (mode) {
                    case 1:
                        vt.setTextColor(Color.BLACK);
                        break;
                    case 2:
                        vt.setTextColor(Color.BLACK);
                        break;
                    case 0:
                        vt.setTextColor(Color.WHITE);
                        break;
                }

                boolean isMarked = p.isMarked();

                // Order of precedence: a selected verse gets gray; otherwise the row is first set
                // white, and only unmarked verses then take the mode colour and the speaking
                // highlight.
                if (p.isSelected()) {
                    view.setBackgroundColor(Color.GRAY);
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    if (!isMarked) {
                        switch (mode) {
                            case 1:
                                view.setBackgroundColor(Color.WHITE);
                                break;
                            case 2:
                                view.setBackgroundColor(Color.parseColor("#CCA17F"));
                                break;
                            case 0:
                                view.setBackgroundColor(Color.DKGRAY);
                                break;
                        }

                        // Highlight speaking verse
                        int speakingVerseId = getPrefs().getInt("XXX", 0);

                        if (getPrefs().getBoolean("IS_SPEAKING", false)) {
                            if (position == speakingVerseId) {
                                view.setBackgroundColor(Color.LTGRAY);
                            }
                        }
                    }
                }

                selectedView.setText(Boolean.toString(p.isSelected()));

                // Show annotation button
                Button menuBtn = view.findViewById(R.id.menu_button);

                menuBtn.setText(this.activity.getString(R.string.annotation));

                // The button uses factor 0.7 while the verse number above used 0.8.
                themeColor = getThemeColor(this.activity);
                manipulatedColor = ColorUtils2.manipulateColor(themeColor, 0.7f);

                menuBtn.setTextColor(manipulatedColor);

                // A new listener on every bind ties the button to this row's current verse and
                // annotation view, not to the verse a recycled row showed before.
                menuBtn.setOnClickListener(new VerseClickListener(this.activity, menuBtn, p, annotationView));

                String annotation = p.getAnnotation();
                // The button shows only when the annotation has text besides whitespace; otherwise
                // it is GONE and takes no space.
                if (annotation != null && annotation.trim().length() > 0) {
                    menuBtn.setVisibility(View.VISIBLE);

                    annotationView.setText(p.getAnnotation());
                } else {
                    menuBtn.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }
}
