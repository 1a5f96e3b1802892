package br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity;

import app.common.SoundSettings;

public abstract class FullscreenActivityInjector {

    public static void injectFullscreenDependency(FullscreenActivity instance, SoundSettings dep)
    {
        instance.soundSettings = dep;
    }
}
