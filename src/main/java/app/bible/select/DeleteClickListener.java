/*
 * Runs when the user confirms removing an offline translation: it takes the BibleTranslation
 * stored as the row view's tag, deletes its local file, shows a confirmation and resets that row's
 * delete button. The translation in use, matched by abbreviation against the fragment's saved
 * initials, is refused with a message and the dialog is left open. The OfflineList listener
 * supplies the fragment, adapter and translation list that the removal updates.
 */
package app.bible.select;

import app.adapters.BaseTranslationAdapter;
import app.util.DrawableTinter;
import app.util.FileDeleter;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleTranslation;

class DeleteClickListener implements DialogInterface.OnClickListener {
    final TranslationLongClickListener.OfflineList listener;
    /**
     * Row view whose tag holds the translation and which contains the delete button.
     */
    final View view;
    final String successMsg;
    /**
     * Colour used to tint the reset delete button.
     */
    final int cc;

    DeleteClickListener(TranslationLongClickListener.OfflineList outer, View view, String successMsg, int cc) {
        listener = outer;
        this.view = view;
        this.successMsg = successMsg;
        this.cc = cc;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BibleTranslation translation = (BibleTranslation) view.getTag();
        // With no tag there is nothing to delete, and the dialog stays open.
        if (translation != null) {
            String progressStr = ResourceUtils.getStringFromResourceName(
                    listener.fragment.getActivity(),
                    R.string.processing__,
                    listener.fragment.getLocaleCode());
            ToastUtils.showShortTop(listener.fragment.getActivity(), progressStr);
            // This check runs after the processing toast, so the in-use translation shows both
            // toasts.
            if (translation.getTranslationAbbreviation() != null && translation.getTranslationAbbreviation().equals(listener.fragment.getInitials())) {
                ToastUtils.showLongTop(listener.fragment.getActivity(),
                        listener.fragment.getString(R.string.not_possible_remove_bible_at_use));
                return;
            }
            // Deletes the file at getMp3Path, the same path TranslationListFragment2 checks when
            // building its list, so the translation is no longer listed after the deletion.
            FileDeleter.delete(translation.getMp3Path());
            dialog.dismiss();
            ToastUtils.showShortTop(listener.fragment.getActivity(), successMsg);
            Button btnDelete = view.findViewById(R.id.btn_delete);
            btnDelete.setBackgroundResource(R.drawable.action_delete);
            DrawableTinter.paintButtonWithColor(btnDelete, cc);
            // Any exception while updating the list is swallowed, so the file deletion and the
            // toasts stand even if the list is not refreshed.
            if (listener.translations != null) {
                try {
                    listener.adapter.remove(translation);
                    ((BaseTranslationAdapter) TranslationListFragment2.getTranslationList(listener.fragment)
                            .getAdapter()).notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }
    }
}
