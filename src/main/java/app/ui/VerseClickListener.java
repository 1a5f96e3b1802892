/*
 * A click handler bound to one verse row. It passes the activity, the verse, and the row's note
 * button and annotation text view to DialogHelper.showVerseEditDialog. Each row needs its own
 * instance, since all four references are fixed at construction.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;
import br.com.peldafen.bibliasagrada.almeida.util.DialogHelper;

/** The note button of a verse row: opens the dialog that edits the verse's note. */
public class VerseClickListener implements View.OnClickListener {

    private final Activity activity;
    private final Button noteButton;
    private final BibleVerse verse;
    private final TextView annotationView;

    public VerseClickListener(Activity activity, Button noteButton, BibleVerse verse, TextView annotationView) {
        this.activity = activity;
        this.noteButton = noteButton;
        this.verse = verse;
        this.annotationView = annotationView;
    }

    @Override
    public void onClick(View view) {
        // The clicked view itself is ignored; the stored note button is passed instead.
        DialogHelper.showVerseEditDialog(activity, verse, noteButton, annotationView);
    }
}
