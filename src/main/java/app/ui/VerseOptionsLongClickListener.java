/*
 * Long-click handler for a list of annotated verses that offers, in a themed confirmation dialog,
 * to remove the pressed verse's annotation. Book, chapter and verse numbers are parsed from hidden
 * TextViews in the row into fields that the remove listener reads later. Remove writes a null
 * annotation to the database, takes the item out of the list's VerseAdapter and shows a toast;
 * cancel only closes the dialog. Every label is fetched with ResourceUtils in the stored
 * translation locale. The theme color comes from preferences, or from a day or night resource when
 * none is stored, and it tints the title bar and the buttons.
 */
package app.ui;

import app.adapters.VerseAdapter;
import app.content.BibleDatabase;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import app.util.LocaleUtils;

public class VerseOptionsLongClickListener implements AdapterView.OnItemLongClickListener {

    private Activity activity;
    private BibleDatabase database;
    private ListView listView;
    private PreferenceStore preferences;
    /**
     * Primitive ints, so the parsed Integer values are unboxed on assignment; they keep the last
     * long-clicked location for the remove listener.
     */
    private int bookId;
    private int chapterNumber;
    private int verseNumber;

    public VerseOptionsLongClickListener(Activity activity, ListView listView) {
        this.activity = activity;
        this.database = new BibleDatabase(activity);
        this.listView = listView;
    }

    private PreferenceStore getPreferences() {
        if (preferences == null)
            preferences = new PreferenceStore(activity);
        return preferences;
    }

    public String getTranslationLocale() {
        return getPreferences().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.defaultLocale(activity));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        TextView bookIdTextView = (TextView) view.findViewById(R.id.bookid);
        TextView chapterNumberTextView = (TextView) view.findViewById(R.id.chapterNumber);
        TextView verseNumberTextView = (TextView) view.findViewById(R.id.verseNumber);
        TextView verseTextView = (TextView) view.findViewById(R.id.verse);

        // An empty or non-numeric hidden field makes Integer.valueOf throw NumberFormatException
        // before any dialog is built.
        bookId = Integer.valueOf(bookIdTextView.getText().toString());
        chapterNumber = Integer.valueOf(chapterNumberTextView.getText().toString());
        verseNumber = Integer.valueOf(verseNumberTextView.getText().toString());
        verseTextView.getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String currentTranslationLocale = getTranslationLocale();
        // Each label is resolved through ResourceUtils with the stored locale code, whereas
        // VerseMarkRemoveLongClickListener uses activity.getString for most of its labels.
        final String remove_from_annotations = ResourceUtils.getStringFromResourceName(activity, R.string.remove, currentTranslationLocale);
        final String cancel = ResourceUtils.getStringFromResourceName(activity, R.string.cancel, currentTranslationLocale);
        final String verse_codeName = ResourceUtils.getStringFromResourceName(activity, R.string.verse_codeName, currentTranslationLocale);
        final String remove_selected_annotation_text_from_annotations = ResourceUtils.getStringFromResourceName(activity, R.string.remove_selected_annotation_text_from_annotations, currentTranslationLocale);
        final String annotations_removing_successfully = ResourceUtils.getStringFromResourceName(activity, R.string.annotations_removing_successfully, currentTranslationLocale);
        // The plain title is set first; setCustomTitle below supplies the inflated title view.
        builder.setTitle(verse_codeName);
        builder.setMessage(remove_selected_annotation_text_from_annotations);

            // Remove uses the negative button slot and cancel uses the positive one.
            builder.setNegativeButton(remove_from_annotations, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing an annotation writes null as its text.
                    database.updateAnnotation(bookId, chapterNumber, verseNumber, null);
                    // position is the final parameter captured when the dialog was built.
                    BibleVerse verse = (BibleVerse) ((VerseAdapter) listView.getAdapter()).getItem(position);
                    ((VerseAdapter) listView.getAdapter()).remove(verse);
                    dialog.dismiss();
                    ToastUtils.showShortTop(activity, annotations_removing_successfully);
                }
            }).setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        // A stored 0 means no theme color; in that case night mode picks dark_theme_color and day
        // mode picks light_theme_color.
        int themeColor = getPreferences().getInt("THEME_COLOR", 0);
        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(activity, LocaleUtils.isNightMode(activity) ?
                    R.color.dark_theme_color :
                    R.color.light_theme_color);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View title = inflater.inflate(R.layout.custom_title_dialog, null);
        builder.setCustomTitle(title);
        TextView tvCustomTitleDialog = (TextView) title.findViewById(R.id.tvCustomTitleDialog);
        // The title text goes through ResourceUtils again, this time with the already resolved
        // verse_codeName string as the name.
        tvCustomTitleDialog.setText(ResourceUtils.getStringFromResourceName(activity, verse_codeName, currentTranslationLocale));
        LinearLayout layoutCustomTitleDialog = (LinearLayout)title.findViewById(R.id.layoutCustomTitleDialog);
        layoutCustomTitleDialog.setBackgroundColor(themeColor);

        AlertDialog alert = builder.create();
        alert.show();
        // Dialog views can only be found after show(), so the styling follows it.
        TextView message = (TextView) alert.findViewById(android.R.id.message);

        // The message text is set to black whatever the theme color is.
        message.setTextColor(Color.BLACK);
        Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
        Button negativeButton = (Button) alert.findViewById(android.R.id.button2);
        Button neutralButton = (Button) alert.findViewById(android.R.id.button3);
        positiveButton.setTextColor(themeColor);
        negativeButton.setTextColor(themeColor);
        neutralButton.setTextColor(themeColor);
        return true;
    }
}
