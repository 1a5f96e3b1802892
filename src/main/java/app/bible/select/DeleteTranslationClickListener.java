/*
 * Handles the delete button of the confirmation dialog that TranslationLongClickListener builds.
 * It reads the BibleTranslation stored as the pressed row's tag and refuses to act when its
 * abbreviation matches the fragment's current initials. Otherwise it deletes the file at the
 * translation's mp3 path, dismisses the dialog, shows a toast, restyles the row's delete button
 * with the theme color and asks the list adapter to redraw. It reaches the fragment and the
 * translation list through the long-click listener that created it.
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

class DeleteTranslationClickListener implements DialogInterface.OnClickListener {

    /**
     * Route to the owning fragment and the shared translation list.
     */
    final TranslationLongClickListener clickListener;
    /**
     * The long-pressed row: its tag must hold a BibleTranslation, and its delete button is
     * restyled after removal.
     */
    final View view;
    /**
     * Toast text already resolved with the fragment's locale code.
     */
    final String deletedText;
    final int themeColor;

    DeleteTranslationClickListener(TranslationLongClickListener clickListener, View view, String deletedText, int themeColor) {
        this.clickListener = clickListener;
        this.view = view;
        this.deletedText = deletedText;
        this.themeColor = themeColor;
    }

    public void onClick(DialogInterface dialog, int id) {
        // A row with no tag makes the whole click a no-op.
        BibleTranslation translation = (BibleTranslation) view.getTag();
        if (translation != null) {
            // This toast comes before the in-use check, so it also shows when deletion is refused.
            ToastUtils.showShortTop(clickListener.fragment.getActivity(), ResourceUtils.getStringFromResourceName(clickListener.fragment.getActivity(), R.string.processText, clickListener.fragment.getLocaleCode()));
            // Blocks deleting the translation stored as TRANSLATION_INITIALS; a null abbreviation
            // never matches, so it goes on to deletion.
            if (translation.getTranslationAbbreviation()!=null && translation.getTranslationAbbreviation().equals(clickListener.fragment.getInitials())) {
                ToastUtils.showLongTop(clickListener.fragment.getActivity(), clickListener.fragment.getString(R.string.cannot_delete_current_translation_being_used));
                return;
            }
            // Only the mp3 path file is removed; the dictionary path is left in place.
            FileDeleter.delete(translation.getMp3Path());
            dialog.dismiss();
            ToastUtils.showShortTop(clickListener.fragment.getActivity(), deletedText);
            // Looked up by id inside the row, so a row layout without this button skips the
            // restyle.
            Button buttonRemoved = (Button) view.findViewById(R.id.itemButtonDeleteBaseTranslationId);
            if (buttonRemoved != null) {
                buttonRemoved.setBackgroundResource(R.drawable.roundbuttoncolor);
                DrawableTinter.paintButtonWithColor(buttonRemoved, themeColor);
            }
            // The list is not edited here, so the redraw shows the same items with refreshed
            // state.
            if (clickListener.translations != null) {

                // Any failure reaching the ListView or casting its adapter, such as a null list
                // after onDestroyView, is swallowed, so the refresh is best effort.
                try {
                    BaseTranslationAdapter adapter = (BaseTranslationAdapter) TranslationListFragment.getListView(clickListener.fragment).getAdapter();
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e) {

                }
            }
        }
    }
}
