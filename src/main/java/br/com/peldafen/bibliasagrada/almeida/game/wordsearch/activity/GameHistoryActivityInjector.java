/*
 * Writes a supplied ViewModelFactory straight into the viewModelFactory field of the nested
 * SplashScreenActivity.GameHistoryActivity.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.wordsearch.ViewModelFactory;

public abstract class GameHistoryActivityInjector {

    public static void injectGameHistoryDependency(SplashScreenActivity.GameHistoryActivity instance, ViewModelFactory dep)
    {
        instance.viewModelFactory = dep;
    }
}
