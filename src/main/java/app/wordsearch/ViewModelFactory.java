/*
 * Hands the caller view model instances that were built beforehand instead of constructing them.
 * The same instance is returned on every create call for its type, so all consumers share one view
 * model of each kind.
 */
package app.wordsearch;

import model.PuzzleViewModel;
import model.SettingsViewModel;
import model.StatsViewModel;
import model.StreakViewModel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private PuzzleViewModel puzzleRepository;
    private StatsViewModel statsRepository;
    private SettingsViewModel settingsRepository;
    private StreakViewModel streakRepository;


    public ViewModelFactory(PuzzleViewModel puzzleRepository,
                            StatsViewModel statsRepository,
                            SettingsViewModel settingsRepository,
                            StreakViewModel streakRepository) {

        this.puzzleRepository = puzzleRepository;
        this.statsRepository = statsRepository;
        this.settingsRepository = settingsRepository;
        this.streakRepository = streakRepository;
    }

    @Override
    public ViewModel create(Class type) {

        // isAssignableFrom matches the requested type or any supertype of it, checked in this
        // order; a request for ViewModel itself therefore gets puzzleRepository. Any type matching
        // none of the four throws IllegalArgumentException.
        if (type.isAssignableFrom(PuzzleViewModel.class))
            return puzzleRepository;
        else if (type.isAssignableFrom(StatsViewModel.class))
            return statsRepository;
        else if (type.isAssignableFrom(SettingsViewModel.class))
            return settingsRepository;
        else if (type.isAssignableFrom(StreakViewModel.class))
            return streakRepository;

        throw new IllegalArgumentException("Unknown view model");
    }
}
