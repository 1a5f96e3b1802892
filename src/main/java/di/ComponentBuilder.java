/*
 * The AppComponent: builds the AppModule's objects once and hands them to each word-search
 * screen through the screens' injectors.
 */
package di;

import app.wordsearch.SoundSettings;
import app.wordsearch.ViewModelFactory;

import br.com.peldafen.bibliasagrada.almeida.game.common.SoundPlayer;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.FullscreenActivityInjector;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.GameHistoryActivityInjector;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.SplashScreenActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchActivityInjector;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchGameOverActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchGameOverActivityInjector;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchMainMenuActivity;
import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.activity.WordSearchMainMenuActivityInjector;

/**
 * Holds one SoundSettings, one SoundPlayer and one ViewModelFactory for its lifetime, so every
 * screen injected through the same component shares these instances.
 */
public class ComponentBuilder implements AppComponent {

    public static class Builder {
        private AppModule appModule;

        /**
         * Must be called before build: the constructor calls the module's provide methods at once,
         * so a null module fails there with a NullPointerException.
         */
        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            return new ComponentBuilder(appModule);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final SoundSettings soundSettings;
    private final SoundPlayer soundPlayer;
    private final ViewModelFactory viewModelFactory;

    /**
     * Order matters: the sound player is made from the settings created just before it. The
     * repository is built once and passed straight to the view-model factory rather than kept
     * here.
     */
    private ComponentBuilder(AppModule module) {
        soundSettings = module.provideSoundSettings();
        soundPlayer = module.provideSoundPlayer(soundSettings);
        viewModelFactory = module.provideViewModelFactory(module.provideGameRoundRepository());
    }

    @Override
    public void inject(WordSearchMainMenuActivity activity) {
        // Each inject first gives the screen the shared sound settings through the fullscreen
        // injector, then its screen-specific objects.
        FullscreenActivityInjector.injectFullscreenDependency(activity, soundSettings);
        WordSearchMainMenuActivityInjector.injectMainMenuDependency(activity, viewModelFactory);
    }

    @Override
    public void inject(WordSearchActivity activity) {
        FullscreenActivityInjector.injectFullscreenDependency(activity, soundSettings);
        WordSearchActivityInjector.injectWordSearchDependency(activity, viewModelFactory);
        // Only the game screen receives the sound player; the other screens get just the settings
        // and the view-model factory.
        WordSearchActivityInjector.injectSoundPlayer(activity, soundPlayer);
    }

    @Override
    public void inject(SplashScreenActivity.GameHistoryActivity activity) {
        // The history screen is a nested class of SplashScreenActivity but is injected like the
        // other screens.
        FullscreenActivityInjector.injectFullscreenDependency(activity, soundSettings);
        GameHistoryActivityInjector.injectGameHistoryDependency(activity, viewModelFactory);
    }

    @Override
    public void inject(WordSearchGameOverActivity activity) {
        FullscreenActivityInjector.injectFullscreenDependency(activity, soundSettings);
        WordSearchGameOverActivityInjector.injectGameOverDependency(activity, viewModelFactory);
    }
}
