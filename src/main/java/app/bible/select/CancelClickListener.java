/*
 * Dismisses the dialog it is attached to when a button is pressed; the OfflineList passed to the
 * constructor is only stored.
 */
package app.bible.select;

import android.content.DialogInterface;

// Simple listener to cancel the delete dialog
class CancelClickListener implements DialogInterface.OnClickListener {
    final TranslationLongClickListener.OfflineList listener;

    CancelClickListener(TranslationLongClickListener.OfflineList outer) {
        listener = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
