/*
 * Runs on the UI thread after each spoken verse finishes. It resets the play button icon and
 * removes the reading highlight from the verse just spoken, restoring either its screen-mode
 * background or its saved mark color. It then advances the shared MainActivity.speakingVerseIndex,
 * stores it in settings and asks the speech thread to speak the next verse. The cycle of speak,
 * done and advance repeats until the index reaches the listener's verseCount.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.Color;
import android.view.View;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.model.Verse;

class HighlightAdvanceRunnable implements Runnable {

    final SpeechProgressListener listener;

    HighlightAdvanceRunnable(SpeechProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MainActivity activity = listener.speechThread.activity;
        activity.playMp3Button.setBackgroundResource(R.drawable.play_black);
        Verse v;
        // The index has not been incremented yet, so this is the verse whose utterance just
        // completed.
        View currentVerseView = activity.getVerseViewAt(MainActivity.speakingVerseIndex);

        // Restore the background of the verse that was just read, according to the screen mode
        switch (activity.screenMode) {
            // Screen modes other than 0, 1 and 2 match no case and leave the view's current
            // background in place.
            case 1:
                currentVerseView.setBackgroundColor(Color.WHITE);
                break;
            case 0:
                currentVerseView.setBackgroundColor(Color.BLACK);
                break;
            case 2:
                currentVerseView.setBackgroundColor(Color.parseColor("#CCA17F"));
                break;
        }

        // An index outside 0 to size minus 1, or a null verse list, falls back to a new Verse so
        // the mark check below still has an object to read.
        if (MainActivity.speakingVerseIndex > -1 && activity.verses != null && MainActivity.speakingVerseIndex < activity.verses.size()) {
            v = activity.verses.get(MainActivity.speakingVerseIndex);
        } else {
            v = new Verse();
        }

        // A marked verse gets its stored highlight color, replacing the plain mode background set
        // above.
        if (v.isMarked()) {
            int viewColor = R.color.color_to_appy_1;
            // Shifts the stored index down by one. A colorIndex of 2 gives 1 and color_to_appy_2,
            // and 12 gives 11 and theme56. A colorIndex of 1, or any value that matches no case,
            // keeps the default color_to_appy_1.
            int i1 = v.getColorIndex() - 1;
            switch (i1) {
                case 1:
                    viewColor = R.color.color_to_appy_2;
                    break;
                case 2:
                    viewColor = R.color.color_to_appy_3;
                    break;
                case 3:
                    viewColor = R.color.color_to_appy_4;
                    break;
                case 4:
                    viewColor = R.color.color_to_appy_5;
                    break;
                case 5:
                    viewColor = R.color.color_to_appy_6;
                    break;
                case 6:
                    viewColor = R.color.color_to_appy_7;
                    break;
                case 7:
                    viewColor = R.color.color_to_appy_8;
                    break;
                case 8:
                    viewColor = R.color.color_to_appy_9;
                    break;
                case 9:
                    viewColor = R.color.color_to_appy_10;
                    break;
                case 10:
                    viewColor = R.color.theme53;
                    break;
                case 11:
                    viewColor = R.color.theme56;
                    break;
                case 12:
                    viewColor = R.color.theme15;
                    break;
                case 13:
                    viewColor = R.color.theme39;
                    break;
                case 14:
                    viewColor = R.color.theme33;
                    break;
                case 15:
                    viewColor = R.color.theme25;
                    break;
                case 16:
                    viewColor = R.color.theme20;
                    break;
                case 17:
                    viewColor = R.color.theme31;
                    break;
                case 18:
                    viewColor = R.color.theme24;
                    break;
                case 19:
                    viewColor = R.color.theme47;
                    break;
                default:

            }
            currentVerseView.setBackgroundResource(viewColor);
        }

        // This increment is what moves reading on, and the new value is saved so the position
        // persists in settings.
        MainActivity.speakingVerseIndex++;

        activity.getSettings().putInt("XXX", MainActivity.speakingVerseIndex);
        // Once the index reaches verseCount no further verse is requested, which ends the
        // read-aloud chain.
        if (MainActivity.speakingVerseIndex < listener.verseCount) {
            listener.speechThread.speakCurrentVerse();
        }
    }
}
