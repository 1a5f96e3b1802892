/*
 * The audio reader screen that MyApplication names (no app-open ad is shown over it). Nothing in the
 * app starts it yet; it exists as a plain activity, registered in the manifest.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import android.app.Activity;

public class AudioReaderActivity extends Activity {
}
