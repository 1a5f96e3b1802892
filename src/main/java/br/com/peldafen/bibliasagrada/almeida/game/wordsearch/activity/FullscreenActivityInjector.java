/*
 * Assigns the given SoundSettings to a FullscreenActivity's soundSettings field, supplying that
 * dependency from outside the activity.
 */
package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.wordsearch.SoundSettings;

public abstract class FullscreenActivityInjector {

    public static void injectFullscreenDependency(FullscreenActivity instance, SoundSettings dep)
    {
        instance.soundSettings = dep;
    }
}
