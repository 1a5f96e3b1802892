/*
 * Writes a supplied ViewModelFactory directly into a WordSearchMainMenuActivity's viewModelFactory
 * field, which onCreate passes to ViewModelProvider.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.wordsearch.ViewModelFactory;

public abstract class WordSearchMainMenuActivityInjector {

    public static void injectMainMenuDependency(WordSearchMainMenuActivity instance, ViewModelFactory dep)
    {
        instance.viewModelFactory = dep;
    }
}
