/*
 * Receives text-to-speech progress callbacks for verse playback and hands each one to the UI
 * thread of the verse thread's MainActivity. When an utterance starts, a TtsStartRunnable updates
 * the button and the list. When one is done, a VerseHighlightRunnable restores the verse row and
 * moves on to the next verse. Errors are ignored.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.speech.tts.UtteranceProgressListener;

class SpeechProgressListener extends UtteranceProgressListener
{
    final MainActivity.SelectVerseThread verseThread;
    final int verseCount;

    SpeechProgressListener(MainActivity.SelectVerseThread selectVerseThread, int verses)
    {
        this.verseThread = selectVerseThread;
        this.verseCount = verses;
    }

    @Override
    public void onStart(String s)
    {
        verseThread.mainActivity.runOnUiThread(verseThread.mainActivity.new TtsStartRunnable(MainActivity.getTtsButton(verseThread.mainActivity), MainActivity.getVerseListView(verseThread.mainActivity), verseThread.mainActivity.getApplicationContext()));
    }

    @Override
    public void onDone(String s)
    {
        // A VerseHighlightRunnable is posted for every finished utterance; it reads verseCount to
        // decide whether to keep speaking.
        verseThread.mainActivity.runOnUiThread(new VerseHighlightRunnable(this));
    }

    @Override
    public void onError(String s)
    {
    }

    @Override
    public void onError(String s, int i)
    {
    }
}
