package app.bible.select;

import app.config.AppConfig;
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

    final TranslationListFragment fragment;
    final List<BibleTranslation> translations;

    TranslationLongClickListener(TranslationListFragment fragment, List<BibleTranslation> translations) {
        this.fragment = fragment;
        this.translations = translations;
    }

    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        int themeColor = TranslationListFragment.getOuterSettings(fragment).getInt("THEME_COLOR", 0);
        if (themeColor == 0) {
            themeColor = ContextCompat.getColor(fragment.getActivity(), AppConfig.isDarkMode(fragment.getActivity()) ? R.color.dark_secondary_text : R.color.app_color_action_bar_background_pressed);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        String noLabel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.noLabel, fragment.getLocaleCode());
        String okLabel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.okLabel, fragment.getLocaleCode());
        String titleDialog = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.bo_youwantdownloadthisbible, fragment.getLocaleCode());
        String messageDialog = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.meuapp_bibleFileExistsDeleteMessage, fragment.getLocaleCode());
        String removedMessageToastText = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.removed_successfully, fragment.getLocaleCode());

        LayoutInflater inflaterMenuDelete = LayoutInflater.from(fragment.getActivity());
        View viewMenuDelete = inflaterMenuDelete.inflate(R.layout.custom_confirm_dialog, null);
        builder.setCustomTitle(viewMenuDelete);

        LinearLayout myTitleLayout = viewMenuDelete.findViewById(R.id.alertTitleLayoutId);
        myTitleLayout.setBackgroundColor(themeColor);

        TextView myTitleText = viewMenuDelete.findViewById(R.id.alertTitleId);
        myTitleText.setText(titleDialog);

        builder.setCustomTitle(viewMenuDelete);

        builder.setMessage(messageDialog);
        builder.setNegativeButton(noLabel, new DeleteTranslationClickListener(this, view, removedMessageToastText, themeColor))
                .setPositiveButton(okLabel, new DismissClickListener(this));
        AlertDialog dialog = builder.create();

        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(themeColor);
        Button noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        noButton.setTextColor(themeColor);
        return true;
    }
}
