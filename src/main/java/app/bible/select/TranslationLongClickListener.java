/*
 * Builds the long-press confirmation dialogs for the translation lists. For
 * TranslationListFragment rows it picks a theme color, using the stored THEME_COLOR or else a
 * dark-mode or light default. It then localizes the texts with the fragment's locale code,
 * inflates a colored custom title, and wires the negative button to DeleteTranslationClickListener
 * and the positive one to DismissClickListener. OfflineList does the same for
 * TranslationListFragment2 with its own title layout, colors and listeners. Button tints are
 * applied after show(), since AlertDialog.getButton returns the buttons only once the dialog is
 * shown.
 */
package app.bible.select;

import app.adapters.TranslationListAdapter;
import app.util.LocaleUtils;
import app.util.ResourceUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;

import java.util.List;

/**
 * Classe para tratar o clique longo sobre cada item da lista de items com traduções,
 * confirmando a remoção do arquivo da tradução.
 */
class TranslationLongClickListener implements AdapterView.OnItemLongClickListener {

    /**
     * Supplies the activity, locale code and settings, and is read through this field by the
     * dialog listeners.
     */
    final TranslationListFragment fragment;
    /**
     * Passed along through this listener; the delete listener only checks it for null before
     * refreshing.
     */
    final List<BibleTranslation> translations;

    TranslationLongClickListener(TranslationListFragment fragment, List<BibleTranslation> translations) {
        this.fragment = fragment;
        this.translations = translations;
    }

    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Zero means unset, so a stored color int of 0 also falls back to the default.
        int themeColor = TranslationListFragment.getOuterSettings(fragment).getInt("THEME_COLOR", 0);
        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(fragment.getActivity(), LocaleUtils.isDarkMode(fragment.getActivity()) ? R.color.dark_secondary_text : R.color.app_color_action_bar_background_pressed);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        // Every text is looked up with the fragment's stored locale code.
        String noLabel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.noLabel, fragment.getLocaleCode());
        String okLabel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.okLabel, fragment.getLocaleCode());
        String titleDialog = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.bo_youwantdownloadthisbible, fragment.getLocaleCode());
        String messageDialog = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.meuapp_bibleFileExistsDeleteMessage, fragment.getLocaleCode());
        String removedMessageToastText = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.removed_successfully, fragment.getLocaleCode());

        LayoutInflater inflaterMenuDelete = LayoutInflater.from(fragment.getActivity());
        // Inflated without a parent because it becomes the dialog's custom title view.
        View viewMenuDelete = inflaterMenuDelete.inflate(R.layout.custom_confirm_dialog, null);
        builder.setCustomTitle(viewMenuDelete);

        LinearLayout myTitleLayout = viewMenuDelete.findViewById(R.id.alertTitleLayoutId);
        myTitleLayout.setBackgroundColor(themeColor);

        TextView myTitleText = viewMenuDelete.findViewById(R.id.alertTitleId);
        myTitleText.setText(titleDialog);

        builder.setCustomTitle(viewMenuDelete);

        builder.setMessage(messageDialog);
        // Deletion is on the negative button and dismissal on the positive one. The delete
        // listener also gets the row and the theme color so it can restyle the row's button.
        builder.setNegativeButton(noLabel, new DeleteTranslationClickListener(this, view, removedMessageToastText, themeColor))
                .setPositiveButton(okLabel, new DismissClickListener(this));
        AlertDialog dialog = builder.create();

        dialog.show();

        // The buttons exist only after show(), so tinting has to follow it.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(themeColor);
        Button noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        noButton.setTextColor(themeColor);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }

    /**
     * The long click on the list of downloaded translations (TranslationListFragment2): confirms
     * and deletes the translation file.
     */
    static class OfflineList implements AdapterView.OnItemLongClickListener {
        /**
         * Held so that the listeners built in onItemLongClick, which receive this instance, can
         * reach them.
         */
        final TranslationListFragment2 fragment;
        final List translations;
        final TranslationListAdapter adapter;

        OfflineList(TranslationListFragment2 outer, List list, TranslationListAdapter adapter) {
            fragment = outer;
            translations = list;
            this.adapter = adapter;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int pos, long arg3) {

            // Same rule as above: 0 means unset. The defaults come from isDarkTheme and the custom
            // theme colors.
            int cc = TranslationListFragment2.getPreferencesOf(fragment).getInt("THEME_COLOR", 0);

            if (cc == 0) {
                if (LocaleUtils.isDarkTheme(fragment.getActivity())) {
                    cc = ContextCompat.getColor(fragment.getActivity(), R.color.custom_theme_color_dark);
                } else {
                    cc = ContextCompat.getColor(fragment.getActivity(), R.color.custom_theme_color_white);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

            // btDel labels the negative button, which carries the delete listener; btCancel labels
            // the positive one.
            final String btDel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.delete_translation_dialog_title, fragment.getLocaleCode());
            String btCancel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.cancel, fragment.getLocaleCode());
            final String title = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.title_dialog_exclui_biblia, fragment.getLocaleCode());
            final String msg = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.mensagem_dialog_exclui_biblia, fragment.getLocaleCode());
            final String successMsg = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.toast_bible_has_been_removed, fragment.getLocaleCode());

            // define título.
            View titleView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.frg_dialog_title, null);
            // The color goes on both the inflated root and its inner title_template layout.
            titleView.setBackgroundColor(cc);
            builder.setCustomTitle(titleView);

            LinearLayout tl = titleView.findViewById(R.id.title_template);
            tl.setBackgroundColor(cc);
            TextView tx = titleView.findViewById(R.id.title);
            tx.setText(title);

            builder.setCustomTitle(titleView);

            builder.setMessage(msg);

            // The delete listener gets this handler, the row, the success toast text and the
            // color.
            builder.setNegativeButton(btDel, new DeleteClickListener(this, view, successMsg, cc)).setPositiveButton(btCancel, new CancelClickListener(this));

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Tinted after show() for the same reason as in the outer handler.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(cc);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cc);

            return true;
        }
    }
}
