/*
 * Writes a supplied ViewModelFactory directly into a WordSearchGameOverActivity's viewModelFactory
 * field, replacing whatever the field held.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.wordsearch.ViewModelFactory;

public abstract class WordSearchGameOverActivityInjector {

    public static void injectGameOverDependency(WordSearchGameOverActivity instance, ViewModelFactory dep)
    {
        instance.viewModelFactory = dep;
    }
}
