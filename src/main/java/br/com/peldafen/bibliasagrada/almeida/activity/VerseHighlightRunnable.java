/*
 * Runs on the UI thread after each spoken verse. It resets the speech button, restores the
 * finished verse row's background for the current screen mode or its highlight color, advances and
 * persists the current verse index, and then either speaks the next verse or shuts down playback.
 * All of its state comes from the MainActivity reached through the listener's verse thread.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.graphics.Color;
import android.view.View;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

class VerseHighlightRunnable implements Runnable
{
    final SpeechProgressListener speechListener;

    VerseHighlightRunnable(SpeechProgressListener speechProgressListener)
    {
        this.speechListener = speechProgressListener;
    }

    @Override
    public void run()
    {
        // Puts the speech button back to its normal background when each verse finishes.
        MainActivity.getTtsButton(speechListener.verseThread.mainActivity).setBackgroundResource(R.drawable.purple);

        final BibleVerse tmpVerse;
        // Looks up the row of the verse just spoken, using the index before it is incremented
        // below; a null view skips every background change but still advances playback.
        View view = speechListener.verseThread.mainActivity.getViewByPosition(MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get());

        if (view != null)
        {
            // Screen modes 0, 1 and 2 map to black, white and a fixed hex color; any other mode
            // leaves the row background as it is.
            switch (speechListener.verseThread.mainActivity.screenMode)
            {
                case 0:
                    view.setBackgroundColor(Color.BLACK);
                    break;
                case 1:
                    view.setBackgroundColor(Color.WHITE);
                    break;
                case 2:
                    view.setBackgroundColor(Color.parseColor("#CCA17F"));
                    break;
            }
        }

        // Uses the verse only when the index lies within the list; otherwise an empty BibleVerse
        // stands in so that the marking check below can still run.
        if (MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get() > -1 && speechListener.verseThread.mainActivity.bibleVerses != null && MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get() < speechListener.verseThread.mainActivity.bibleVerses.size())
        {
            tmpVerse = speechListener.verseThread.mainActivity.bibleVerses.get(MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get());
        }

        else
        {
            tmpVerse = new BibleVerse();
        }

        if (tmpVerse.isMarked())
        {
            int markColor;

            // default falls through to case 1, so unknown mark values such as 0 or 21 use
            // highlighter_none. A marked verse's color replaces the screen mode background set
            // above.
            switch (tmpVerse.getMarkColor())
            {
                default:
                case 1:
                    markColor = R.color.highlighter_none;
                    break;
                case 2:
                    markColor = R.color.highlighter_yellow;
                    break;
                case 3:
                    markColor = R.color.highlighter_lawngreen;
                    break;
                case 4:
                    markColor = R.color.highlighter_springgreen;
                    break;
                case 5:
                    markColor = R.color.highlighter_palegreen;
                    break;
                case 6:
                    markColor = R.color.highlighter_paleturquoise;
                    break;
                case 7:
                    markColor = R.color.highlighter_lightblue;
                    break;
                case 8:
                    markColor = R.color.highlighter_cornflowerblue;
                    break;
                case 9:
                    markColor = R.color.highlighter_plum;
                    break;
                case 10:
                    markColor = R.color.highlighter_orange;
                    break;
                case 11:
                    markColor = R.color.card_red;
                    break;
                case 12:
                    markColor = R.color.card_orange;
                    break;
                case 13:
                    markColor = R.color.card_yellow;
                    break;
                case 14:
                    markColor = R.color.card_chartreuse;
                    break;
                case 15:
                    markColor = R.color.card_green;
                    break;
                case 16:
                    markColor = R.color.card_springgreen;
                    break;
                case 17:
                    markColor = R.color.card_aqua;
                    break;
                case 18:
                    markColor = R.color.card_cornflower;
                    break;
                case 19:
                    markColor = R.color.card_blue;
                    break;
                case 20:
                    markColor = R.color.card_purple;
                    break;
            }

            if (view != null)
            {
                view.setBackgroundResource(markColor);
            }
        }

        // Advances playback by one verse; for example, finishing index 4 stores 5, and that new
        // value is written under a preference key on the next line.
        MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).set(MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get() + 1);

        speechListener.verseThread.mainActivity.getSPUtil().putInt("XXX", MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get());

        // With verseCount 10, finishing index 9 raises the index to 10, which fails this test, so
        // the stop branch runs instead of speaking again.
        if (MainActivity.getCurrentVerseIndex(speechListener.verseThread.mainActivity).get() < speechListener.verseCount)
        {
            speechListener.verseThread.speakCurrentVerse();
        }

        else
        {
            // Interrupts the verse thread and waits up to one second for the activity's
            // selectVerseThread to end, blocking the UI thread meanwhile. If the wait is
            // interrupted, the interrupt flag is restored.
            speechListener.verseThread.interrupt();

            try
            {
                speechListener.verseThread.mainActivity.selectVerseThread.join(1000);
            }

            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }

            speechListener.verseThread.mainActivity.selectVerseThread = null;

            // Drops all pending callbacks and messages on the TTS handler and then clears it, so
            // no queued speech step runs after playback ends.
            if (MainActivity.getTtsHandler(speechListener.verseThread.mainActivity) != null)
            {
                MainActivity.getTtsHandler(speechListener.verseThread.mainActivity).removeCallbacksAndMessages(null);

                MainActivity.setTtsHandler(speechListener.verseThread.mainActivity, null);
            }
        }
    }
}
