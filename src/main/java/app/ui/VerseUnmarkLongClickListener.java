/*
 * Long-click handler for a list of marked verses that asks, in a themed confirmation dialog,
 * whether to unmark the pressed verse. The row's hidden TextViews supply book, chapter and verse
 * numbers, which are kept in fields for the remove listener. Remove writes marked false with color
 * 0 to the database, takes the item out of the list's VerseAdapter and shows a toast; cancel only
 * closes the dialog. Labels come from ResourceUtils in the stored translation locale. The theme
 * color comes from preferences or, when none is stored, from a day or night resource.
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

public class VerseUnmarkLongClickListener implements AdapterView.OnItemLongClickListener {

    private Activity activity;
    private BibleDatabase database;
    private ListView listView;
    private PreferenceStore preferences;
    /**
     * Overwritten on every long-click; the remove listener reads whatever these fields hold at the
     * moment it runs.
     */
    private Integer bookId;
    private Integer chapterNumber;
    private Integer verseNumber;

    public VerseUnmarkLongClickListener(Activity activity, ListView listView) {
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
        // Falls back to LocaleUtils.defaultLocale when no translation locale code is stored.
        return getPreferences().getString("TRANSLATION_LOCALE_CODE", LocaleUtils.defaultLocale(activity));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        int themeColor = getPreferences().getInt("THEME_COLOR", 0);
        // A stored 0 means no theme color; for example, with nothing stored in night mode, the
        // dialog uses dark_theme_color.
        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(activity, LocaleUtils.isNightMode(activity) ?
                    R.color.dark_theme_color :
                    R.color.light_theme_color);
        }

        TextView bookIdTextView = (TextView) view.findViewById(R.id.bookid);
        TextView chapterNumberTextView = (TextView) view.findViewById(R.id.chapterNumber);
        TextView verseNumberTextView = (TextView) view.findViewById(R.id.verseNumber);

        // Integer.valueOf throws NumberFormatException on an empty or non-numeric hidden field,
        // which ends the long-click before any dialog is built.
        bookId = Integer.valueOf(bookIdTextView.getText().toString());
        chapterNumber = Integer.valueOf(chapterNumberTextView.getText().toString());
        verseNumber = Integer.valueOf(verseNumberTextView.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String currentTranslationLocale = getTranslationLocale();
        // Every label is looked up through ResourceUtils with the stored locale code.
        final String remove = ResourceUtils.getStringFromResourceName(activity, R.string.remove, currentTranslationLocale);
        final String cancel = ResourceUtils.getStringFromResourceName(activity, R.string.cancel, currentTranslationLocale);
        final String unmark_verse_code = ResourceUtils.getStringFromResourceName(activity, R.string.unmark_verse_code, currentTranslationLocale);
        final String unmark_unmarked_verse = ResourceUtils.getStringFromResourceName(activity, R.string.unmark_unmarked_verse, currentTranslationLocale);
        final String unmarking_successful = ResourceUtils.getStringFromResourceName(activity, R.string.unmarking_successful, currentTranslationLocale);

        // Set title and message
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View title = inflater.inflate(R.layout.custom_title_dialog, null);
        builder.setCustomTitle(title);
        TextView tvCustomTitleDialog = (TextView) title.findViewById(R.id.tvCustomTitleDialog);
        LinearLayout layoutCustomTitleDialog = (LinearLayout)title.findViewById(R.id.layoutCustomTitleDialog);
        layoutCustomTitleDialog.setBackgroundColor(themeColor);
        // The title passes the resolved unmark_verse_code string back into ResourceUtils as a
        // resource name.
        tvCustomTitleDialog.setText(ResourceUtils.getStringFromResourceName(activity, unmark_verse_code, currentTranslationLocale));

        builder.setMessage(unmark_unmarked_verse);
            // Remove is the negative button and cancel is the positive one.
            builder.setNegativeButton(remove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unmarking is stored as marked false with mark color 0, the same values
                    // VerseHighlightClickListener writes.
                    database.updateMarked(bookId, chapterNumber, verseNumber, false, 0);
                    // Finds the item by the position captured when the long-click opened the
                    // dialog.
                    BibleVerse verse = (BibleVerse) ((VerseAdapter) listView.getAdapter()).getItem(position);
                    ((VerseAdapter) listView.getAdapter()).remove(verse);
                    dialog.dismiss();
                    ToastUtils.showShortTop(activity, unmarking_successful);
                }
            }).setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();
        // The message and button views can only be found once show() has built them.
        TextView message = (TextView) alert.findViewById(android.R.id.message);
        message.setTextColor(Color.BLACK);
        Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
        Button negativeButton = (Button) alert.findViewById(android.R.id.button2);
        Button neutralButton = (Button) alert.findViewById(android.R.id.button3);
        positiveButton.setTextColor(themeColor);
        negativeButton.setTextColor(themeColor);
        neutralButton.setTextColor(themeColor);
        alert.show();
        // Returning true consumes the long-click, so no regular item click follows it.
        return true;
    }

}
