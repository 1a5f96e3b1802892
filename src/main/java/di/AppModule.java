/*
 * Makes the application-wide objects of the word-search game: its settings (in the app's
 * preferences), its sound player, the games kept in data.db and the view models over them.
 */
package di;

import android.app.Application;
import android.content.Context;

import app.db.DatabaseHelper;
import app.db.GameRoundDao;
import app.wordsearch.SoundSettings;
import app.wordsearch.ViewModelFactory;

import br.com.peldafen.bibliasagrada.almeida.game.common.SoundPlayer;

import model.PuzzleViewModel;
import model.SettingsViewModel;
import model.StatsViewModel;
import model.StreakViewModel;

import repository.GameRoundRepository;

public class AppModule {

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    SoundSettings provideSoundSettings() {
        return new SoundSettings(application,
                application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE));
    }

    SoundPlayer provideSoundPlayer(SoundSettings settings) {
        return new SoundPlayer(settings);
    }

    GameRoundRepository provideGameRoundRepository() {
        return new GameRoundDao(new DatabaseHelper(application));
    }

    ViewModelFactory provideViewModelFactory(GameRoundRepository repository) {
        return new ViewModelFactory(new PuzzleViewModel(application, repository),
                new StatsViewModel(repository), new SettingsViewModel(), new StreakViewModel());
    }
}
