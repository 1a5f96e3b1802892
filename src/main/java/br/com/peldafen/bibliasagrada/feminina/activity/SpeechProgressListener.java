/*
 * Connects text-to-speech callbacks to the UI. Each utterance start posts a SpeechStartTask
 * through runOnUiThread, because these callbacks do not arrive on the UI thread. Each completion
 * posts a HighlightAdvanceRunnable, which triggers speaking the next verse until verseCount is
 * reached.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.speech.tts.UtteranceProgressListener;

class SpeechProgressListener extends UtteranceProgressListener {

    final MainActivity.SpeechThread speechThread;
    final int verseCount;

    SpeechProgressListener(MainActivity.SpeechThread speechThread, int verseCount) {
        this.speechThread = speechThread;
        this.verseCount = verseCount;
    }

    @Override
    public void onStart(String s) {
        MainActivity activity = this.speechThread.activity;
        activity.runOnUiThread(new MainActivity.SpeechStartTask(activity.playMp3Button, activity.bibleListView, activity.getApplicationContext()));
    }

    /**
     * Both error callbacks are empty, so an utterance that fails posts nothing and no next verse
     * is requested.
     */
    @Override
    public void onError(String s) {
    }

    @Override
    public void onError(String s, int i) {
    }

    @Override
    public void onDone(String s) {
        speechThread.activity.runOnUiThread(new HighlightAdvanceRunnable(this));
    }
}
