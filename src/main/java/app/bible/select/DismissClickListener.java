/*
 * Closes the dialog and does nothing else; the stored long-click listener is never read.
 */
package app.bible.select;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final TranslationLongClickListener clickListener;

    DismissClickListener(TranslationLongClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
