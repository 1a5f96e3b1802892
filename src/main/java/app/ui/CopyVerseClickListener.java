/*
 * Dialog button handler that copies the text of a given TextView to the clipboard and then closes
 * the dialog, using a confirmation message taken from the activity's string resources.
 */
package app.ui;

import app.util.ClipboardHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

public class CopyVerseClickListener implements DialogInterface.OnClickListener {

    private Activity activity;
    private TextView textView;

    public CopyVerseClickListener(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    /**
     * Copy verse clicked: copy the verse to the clipboard.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = textView.getText().toString();
        String successText = activity.getString(R.string.copying_text_successfully);
        // A blank or whitespace-only success string skips the copy entirely; the dialog is
        // dismissed either way.
        if (successText.trim().length() > 0) {
            ClipboardHelper.onClickCopy(activity, text, successText);
        }
        dialog.dismiss();
    }
}
