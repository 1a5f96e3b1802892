package app.bible.select;

import app.adapters.TranslationListAdapter;
import app.util.ResourceUtils;
import locale.LocaleUtils;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;

import java.util.List;

class TranslationLongClickListener implements AdapterView.OnItemLongClickListener {
    final TranslationListFragment2 fragment;
    final List translations;
    final TranslationListAdapter adapter;

    TranslationLongClickListener(TranslationListFragment2 outer, List list, TranslationListAdapter adapter) {
        fragment = outer;
        translations = list;
        this.adapter = adapter;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int pos, long arg3) {

        int cc = TranslationListFragment2.getPreferencesOf(fragment).getInt("THEME_COLOR", 0);

        if (cc == 0) {
            if (LocaleUtils.isDarkTheme(fragment.getActivity())) {
                cc = ContextCompat.getColor(fragment.getActivity(), R.color.custom_theme_color_dark);
            } else {
                cc = ContextCompat.getColor(fragment.getActivity(), R.color.custom_theme_color_white);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());

        final String btDel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.delete_translation_dialog_title, fragment.getLocaleCode());
        String btCancel = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.cancel, fragment.getLocaleCode());
        final String title = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.title_dialog_exclui_biblia, fragment.getLocaleCode());
        final String msg = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.mensagem_dialog_exclui_biblia, fragment.getLocaleCode());
        final String successMsg = ResourceUtils.getStringFromResourceName(fragment.getActivity(), R.string.toast_bible_has_been_removed, fragment.getLocaleCode());

        // define título.
        View titleView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.frg_dialog_title, null);
        titleView.setBackgroundColor(cc);
        builder.setCustomTitle(titleView);

        LinearLayout tl = titleView.findViewById(R.id.title_template);
        tl.setBackgroundColor(cc);
        TextView tx = titleView.findViewById(R.id.title);
        tx.setText(title);

        builder.setCustomTitle(titleView);

        builder.setMessage(msg);

        builder.setNegativeButton(btDel, new DeleteClickListener(this, view, successMsg, cc)).setPositiveButton(btCancel, new CancelClickListener(this));

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(cc);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cc);

        return true;
    }
}
