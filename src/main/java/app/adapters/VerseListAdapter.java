/*
 * Binds BibleVerse items into list rows, building each verse's text as HTML with its leading token
 * in bold theme color and an optional note heading above it. Font, size, alignment and background
 * are then applied from preferences. The hosting activity is held only through a weak reference,
 * and rows are returned unbound while it is gone or finishing. Preferences come from one
 * PreferenceStore created on first use, typefaces from a static cache shared across adapters, and
 * notes from a map keyed by book, chapter and verse. Ids of verses the user selects are tracked in
 * a separate list through addSelected, removeSelected and getSortedSelection.
 */
package app.adapters;

import app.util.PreferenceStore;
import app.util.AssetUtils;
import app.util.ColorUtils2;
import app.ui.VerseClickListener;
import app.util.LocaleUtils;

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

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import java.util.concurrent.ConcurrentHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import br.com.peldafen.bibliasagrada.almeida.R;

public class VerseListAdapter extends ArrayAdapter {

    // Typefaces loaded from assets, shared by all adapters and keyed by font setting
    private static final ConcurrentHashMap<String, Typeface> typefaceCache = new ConcurrentHashMap<>();

    /**
     * Weak so the adapter does not keep a finished activity reachable; every use must handle a
     * cleared reference.
     */
    private WeakReference activityRef;
    /**
     * Note strings keyed as "book:chapter:verse", for example "1:3:16"; text before the first "#"
     * is shown as the note title and the rest as its body.
     */
    private HashMap notes;
    private PreferenceStore settings = null;
    /**
     * Fallback size used when the FONT_SIZE preference is 0 or below.
     */
    private float textSize = 20;
    /**
     * Ids of selected verses, boxed as Integer, kept in insertion order until getSortedSelection
     * sorts them in place.
     */
    private List selectedVerses = new ArrayList();

    public VerseListAdapter(Activity activity, int textViewResourceId, int testNumber, List values, HashMap hashNotes) {
        super(activity, textViewResourceId, testNumber, values);
        activityRef = new WeakReference<>(activity);
        notes = hashNotes;
    }

    /**
     * Maps a font setting to a typeface; returns null for unknown names or if loading fails.
     */
    private Typeface loadTypeface(String fontName, Activity activity) {
        // The three system names map to built-in typefaces, and six named fonts are read from TTF
        // files under fonts/ in the assets. A load that throws yields null.
        Typeface typeface;
        try {
            if (fontName.equals("Typeface.MONOSPACE")) {
                typeface = Typeface.MONOSPACE;
            } else if (fontName.equals("Typeface.SANS_SERIF")) {
                typeface = Typeface.SANS_SERIF;
            } else if (fontName.equals("Typeface.SERIF")) {
                typeface = Typeface.SERIF;
            } else if (fontName.equals("Palatino Linotype")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/PalatinoLinotype.ttf");
            } else if (fontName.equals("Goudy Old Style")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/GoudyOldStyle.ttf");
            } else if (fontName.equals("Georgia")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/Georgia.ttf");
            } else if (fontName.equals("Century Schoolbook")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/CenturySchoolbook.ttf");
            } else if (fontName.equals("Bookman Old Style")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/BookmanOldStyle.ttf");
            } else if (fontName.equals("Book Antiqua")) {
                typeface = Typeface.createFromAsset(AssetUtils.getAssetManager(activity), "fonts/BookAntiqua.ttf");
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        return typeface;
    }

    /**
     * Mark codes 2 through 20 map in order to mark_01 through mark_19, so code 5 gives mark_04; 0,
     * 1 and any other value give the plain mark color.
     */
    public static int getMarkColorRes(int markColor) {
        switch (markColor) {
            case 2: return R.color.mark_01;
            case 3: return R.color.mark_02;
            case 4: return R.color.mark_03;
            case 5: return R.color.mark_04;
            case 6: return R.color.mark_05;
            case 7: return R.color.mark_06;
            case 8: return R.color.mark_07;
            case 9: return R.color.mark_08;
            case 10: return R.color.mark_09;
            case 11: return R.color.mark_10;
            case 12: return R.color.mark_11;
            case 13: return R.color.mark_12;
            case 14: return R.color.mark_13;
            case 15: return R.color.mark_14;
            case 16: return R.color.mark_15;
            case 17: return R.color.mark_16;
            case 18: return R.color.mark_17;
            case 19: return R.color.mark_18;
            case 20: return R.color.mark_19;
            default: return R.color.mark;
        }
    }

    /**
     * Returns null once the activity has been collected; otherwise creates the store on the first
     * call and reuses it after that.
     */
    private PreferenceStore getSettings() {
        Activity activity = (Activity) activityRef.get();
        if (activity == null) return null;

        if (settings == null) {
            settings = new PreferenceStore(activity);
        }
        return settings;
    }

    /**
     * Looks in typefaceCache before calling loadTypeface and caches only successful loads, so an
     * unknown font name is tried again on every row. Any failure, including null settings after
     * the activity is gone, falls back to Typeface.DEFAULT.
     */
    private void applyFont(TextView textView, Activity activity) {
        try {
            PreferenceStore appPreferences = getSettings();
            String fontName = appPreferences.getString("FONT_TYPE", "Typeface.DEFAULT");
            if (fontName == null || fontName.equals("Typeface.DEFAULT")) {
                textView.setTypeface(Typeface.DEFAULT);
                return;
            }

            Typeface cached = typefaceCache.get(fontName);
            if (cached != null) {
                textView.setTypeface(cached);
                return;
            }

            Typeface loaded = loadTypeface(fontName, activity);
            if (loaded != null) {
                typefaceCache.put(fontName, loaded);
                textView.setTypeface(loaded);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception ex) {
            textView.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Defaults to "en" when settings or the activity are unavailable; otherwise
     * TRANSLATION_LOCALE_CODE falls back to the device locale code.
     */
    public String getTranslationLocale() {
        String locale = "en";
        PreferenceStore settings = getSettings();
        Activity activity = (Activity) activityRef.get();
        if (settings != null && activity != null) {
            locale = settings.getString("TRANSLATION_LOCALE_CODE",
                LocaleUtils.getDeviceLocaleCode(activity));
        }
        return locale;
    }

    public int getSelectedCount() {
        return selectedVerses.size();
    }

    /**
     * THEME_COLOR 0 means unset and is resolved from resources through
     * LocaleUtils.usesDefaultColor. Without settings or an activity, the adapter's own context
     * supplies theme_color.
     */
    public int getThemeColor(Activity activity) {
        PreferenceStore appPreferences = getSettings();
        if (appPreferences != null && activity != null) {
            int themeColor = appPreferences.getInt("THEME_COLOR", 0);
            if (themeColor == 0) {
                return ContextCompat.getColor(activity,
                    LocaleUtils.usesDefaultColor(activity) ? R.color.theme_color : R.color.theme_color_alternate);
            }
            return themeColor;
        }
        return ContextCompat.getColor(this.getContext(), R.color.theme_color);
    }

    /**
     * Sorts the live list in place and returns it, so callers see, and can change, the adapter's
     * own selection.
     */
    public List getSortedSelection() {
        Collections.sort(selectedVerses);
        return selectedVerses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holding the activity in a local keeps it reachable for the rest of the call, so
        // getSettings cannot return null while this row is being bound.
        Activity activity = (Activity) activityRef.get();
        // The list still needs a non-null view, so the recycled row or a blank View is returned
        // unbound while the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return convertView != null ? convertView : new View(parent.getContext());
        }
        View rowView = null;
        // Any exception stops the binding, and the row is returned as filled so far.
        try {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.verses_list, parent, false);
            } else {
                rowView = convertView;
            }
            BibleVerse verse = (BibleVerse) this.getItem(position);
            if (verse != null) {
                // Each verse field is written as text into its own view in the row layout.
                TextView verseIdTextView = (TextView)rowView.findViewById(R.id.verse_id);
                verseIdTextView.setText(Integer.toString(verse.getId()));
                TextView textView2 = (TextView)rowView.findViewById(R.id.Book_ID);
                textView2.setText(Integer.toString(verse.getBookId()));
                TextView verseNumberTextView = (TextView)rowView.findViewById(R.id.verse_number);
                verseNumberTextView.setText(Integer.toString(verse.getVerseNumber()));
                TextView bookNameTextView = (TextView)rowView.findViewById(R.id.Chapter_NAME);
                bookNameTextView.setText(verse.getBookName());
                TextView chapterNumberTextView = (TextView)rowView.findViewById(R.id.verse_chapter_number);
                chapterNumberTextView.setText(Integer.toString(verse.getChapterNumber()));
                TextView isMarkedTextView = (TextView)rowView.findViewById(R.id.tvMarked);
                isMarkedTextView.setText(Boolean.toString(verse.isMarked()));
                TextView markColorTextView = (TextView)rowView.findViewById(R.id.tvMarkColor);
                markColorTextView.setText(Integer.toString(verse.getMarkColor()));
                TextView verseAnnotationTextView = (TextView)rowView.findViewById(R.id.verse_annotation);
                verseAnnotationTextView.setText(verse.getAnnotation());
                TextView isSelectedTextView = (TextView)rowView.findViewById(R.id.isSelected);
                isSelectedTextView.setText(Boolean.toString(verse.isSelected()));
                TextView verseTextView = (TextView)rowView.findViewById(R.id.versiculo);
                // The theme color, passed through manipulateColor with 0.8, colors the verse label
                // and the note title. Masking with 0xFFFFFF drops the alpha, so 0xFF3366CC becomes
                // "#3366CC" for the font tag.
                int themeColor = ColorUtils2.manipulateColor(this.getThemeColor(activity), 0.8F);
                String themeColorHexString = String.format("#%06X", 16777215 & themeColor);
                String verseContent = verse.getVerse();
                if (verseContent != null) {
                    // Everything before the first space is drawn bold in the theme color, and the
                    // rest, from that space on, as plain text; "16 For God" gives bold "16" then "
                    // For God". With no space, nothing is bold and the whole string is plain.
                    int verseBoldStart = verseContent.indexOf(" ");
                    String verseContentWithoutBold = verseContent;
                    if (verseBoldStart > -1) {
                        verseContentWithoutBold = verseContent.substring(verseBoldStart);
                    }
                    StringBuilder stringBuilder = new StringBuilder();

                    // Notes are matched by book, chapter and verse, so book 43, chapter 3, verse
                    // 16 looks up "43:3:16".
                    String noteKey = verse.getBookId() + ":" + verse.getChapterNumber() + ":" + verse.getVerseNumber();
                    if (notes.containsKey(noteKey)) {
                        String noteStr = (String) notes.get(noteKey);
                        // A "#" splits the note into a bold h5 title in theme color and an h6
                        // body, so "Title#Body" gives "Title" and "Body". Without a "#", the whole
                        // note becomes the title.
                        if (noteStr != null && noteStr.contains("#")) {
                            int noteTitleEndIndex = noteStr.indexOf("#");
                            stringBuilder.append("<b><h5>");
                            stringBuilder.append("<font color=\"").append(themeColorHexString).append("\">");
                            stringBuilder.append(noteStr.subSequence(0, noteTitleEndIndex));
                            stringBuilder.append("</font>");
                            stringBuilder.append("<h5/></b>");
                            stringBuilder.append("<p/>");
                            stringBuilder.append("<h6>");
                            stringBuilder.append(noteStr.substring(noteTitleEndIndex + 1));
                            stringBuilder.append("<h6/>");
                        } else {
                            stringBuilder.append("<b><h5>");
                            stringBuilder.append("<font color=\"").append(themeColorHexString).append("\">");
                            stringBuilder.append(noteStr);
                            stringBuilder.append("</font><h5/>");
                            stringBuilder.append("</b>");
                        }
                        stringBuilder.append("<p/>");
                    }
                    stringBuilder.append("<b><font color=\"").append(themeColorHexString).append("\">");
                    if (verseBoldStart > -1 && verseBoldStart < verseContent.length()) {
                        stringBuilder.append(verseContent.substring(0, verseBoldStart));
                    }
                    stringBuilder.append("</font></b>").append(verseContentWithoutBold);
                    // Flag 0 is HtmlCompat.FROM_HTML_MODE_LEGACY.
                    verseTextView.setText(HtmlCompat.fromHtml(stringBuilder.toString(), 0));
                    this.applyFont(verseTextView, activity);
                    // A stored FONT_SIZE above 0 wins; 0 or below falls back to the adapter's
                    // textSize, which is 20 unless setTextSize changed it.
                    float fontSize = this.getSettings().getFloat("FONT_SIZE", 20.0F);
                    if (fontSize > 0.0F) {
                        verseTextView.setTextSize(fontSize);
                    } else {
                        verseTextView.setTextSize(this.getTextSize());
                    }

                    String translationLocale = this.getTranslationLocale();
                    // Arabic and Hebrew translations are right-aligned; "iw" is the older Java
                    // language code for Hebrew.
                    if ("ar".equals(translationLocale) || "iw".equals(translationLocale)) {
                        verseTextView.setGravity(Gravity.RIGHT);
                    } else {
                        verseTextView.setGravity(Gravity.LEFT);
                    }

                    // Mode 0 gives white verse text and modes 1 and 2 give black; any other value
                    // keeps the color a recycled row had.
                    int screenMode = this.getSettings().getInt("SCREEN_MODE", 1);
                    switch (screenMode) {
                        case 0:
                            verseTextView.setTextColor(Color.WHITE);
                            break;
                        case 1:
                            verseTextView.setTextColor(Color.BLACK);
                            break;
                        case 2:
                            verseTextView.setTextColor(Color.BLACK);
                            break;
                    }

                    int markBackgroundResId = 0;
                    if (verse.isMarked()) {
                        markBackgroundResId = this.getMarkColorRes(verse.getMarkColor());
                    }

                    // Background precedence is selection gray, then the mark color, then the
                    // screen mode color. Only rows that are neither selected nor marked can get
                    // the speaking highlight.
                    if (verse.isSelected()) {
                        rowView.setBackgroundColor(Color.GRAY);
                    } else if (verse.isMarked()) {
                        rowView.setBackgroundResource(markBackgroundResId);
                    } else {
                        switch (screenMode) {
                            case 0:
                                rowView.setBackgroundColor(Color.DKGRAY);
                                break;
                            case 1:
                                rowView.setBackgroundColor(Color.WHITE);
                                break;
                            case 2:
                                rowView.setBackgroundColor(Color.parseColor("#CCA17F"));
                                break;
                        }

                        // While IS_SPEAKING is true, the row whose position equals the int stored
                        // under "XXX" turns light gray over its screen mode color.
                        int speakingVerseIndex = this.getSettings().getInt("XXX", 0);
                        boolean isSpeaking = this.getSettings().getBoolean("IS_SPEAKING", false);
                        if (isSpeaking && position == speakingVerseIndex) {
                            rowView.setBackgroundColor(Color.LTGRAY);
                        }
                    }

                    isSelectedTextView.setText(Boolean.toString(verse.isSelected()));
                    Button button = (Button)rowView.findViewById(R.id.btnEditVerse);
                    button.setText(activity.getString(R.string.see_note));
                    themeColor = this.getThemeColor(activity);
                    themeColor = ColorUtils2.manipulateColor(themeColor, 0.7F);
                    button.setTextColor(themeColor);
                    // The recycled button's old listener is cleared and replaced with one for this
                    // verse, so a tap never acts on the verse the row showed earlier.
                    button.setOnClickListener(null);
                    button.setOnClickListener(new VerseClickListener(activity, button, verse, verseAnnotationTextView));
                    // The button shows only when the annotation has non-blank text; an annotation
                    // of "   " hides it.
                    if (verse.getAnnotation() != null && verse.getAnnotation().trim().length() > 0) {
                        button.setVisibility(View.VISIBLE);
                        verseAnnotationTextView.setText(verse.getAnnotation());
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }
        return rowView;
    }

    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Boxes the id and keeps duplicates, so an id added twice needs two removals.
     */
    public void addSelected(int verseId) {
        this.selectedVerses.add(verseId);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Integer.valueOf forces remove(Object), which drops the first matching id; with [5, 2],
     * removeSelected(2) removes the value 2 rather than the item at index 2.
     */
    public void removeSelected(int verseId) {
        this.selectedVerses.remove(Integer.valueOf(verseId));
    }
}
