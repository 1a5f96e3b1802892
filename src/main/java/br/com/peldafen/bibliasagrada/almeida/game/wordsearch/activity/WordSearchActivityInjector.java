/*
 * Supplies a WordSearchActivity's two dependencies by direct field assignment: the
 * ViewModelFactory and the SoundPlayer, each through its own static method. The two calls are
 * independent, so they can run in either order.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.wordsearch.ViewModelFactory;

import br.com.peldafen.bibliasagrada.almeida.game.common.SoundPlayer;

public abstract class WordSearchActivityInjector {

    public static void injectWordSearchDependency(WordSearchActivity instance, ViewModelFactory dep)
    {
        instance.viewModelFactory = dep;
    }

    public static void injectSoundPlayer(WordSearchActivity instance, SoundPlayer dep)
    {
        instance.soundPlayer = dep;
    }
}
