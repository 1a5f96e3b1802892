/*
 * Dialog button handler that saves the text typed into an annotation field for one verse. The
 * constructor fills the field with the verse's current annotation. On click the text goes to the
 * database and to the BibleVerse model, the save button is shown, a toast confirms the save and
 * the dialog closes.
 */
package app.ui;

import app.content.BibleDatabase;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

public class SaveAnnotationClickListener implements DialogInterface.OnClickListener {

    private TextView annotationInput;
    private BibleVerse verse;
    private Activity activity;
    private BibleDatabase database;
    private Button saveButton;

    public SaveAnnotationClickListener(Activity activity, Button saveButton, BibleVerse verse, TextView annotationInput) {
        this.activity = activity;
        this.database = new BibleDatabase(activity);
        this.saveButton = saveButton;
        this.verse = verse;
        this.annotationInput = annotationInput;
        // Filled at construction, so the field already shows the existing annotation when the
        // dialog opens.
        this.annotationInput.setText(this.verse.getAnnotation());
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String annotationText = annotationInput.getText().toString();
        database.updateAnnotation(verse.getBookId(), verse.getChapterNumber(), verse.getVerseNumber(), annotationText);
        verse.setAnnotation(annotationText);
        // The save button becomes visible after every save, including one with empty text.
        saveButton.setVisibility(View.VISIBLE);
        String msg = activity.getString(R.string.content_added_to_annotations);
        ToastUtils.showShortTop(activity, msg);
        dialog.dismiss();
    }


}
