/*
 * The kept word-search games, for the history (list, delete one, delete all) and for the
 * game-over screen (one game's figures).
 */
package model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import entity.GameRoundSummary;

import repository.GameRoundRepository;

import java.util.List;

public class StatsViewModel extends ViewModel {

    private final GameRoundRepository repository;
    /**
     * The history list. It is filled by loadResults and refreshed after each delete.
     */
    private final MutableLiveData<List<GameRoundSummary>> results = new MutableLiveData<>();
    /**
     * The single game that the game-over screen shows.
     */
    private final MutableLiveData<GameRoundSummary> summary = new MutableLiveData<>();

    public StatsViewModel(GameRoundRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<GameRoundSummary>> getResults() {
        return results;
    }

    public LiveData<GameRoundSummary> getSummary() {
        return summary;
    }

    /**
     * setValue is LiveData's main-thread setter, so the repository must call back on the main
     * thread.
     */
    public void loadResults() {
        repository.listSummaries(results::setValue);
    }

    public void loadSummary(int gameRoundId) {
        repository.loadSummary(gameRoundId, summary::setValue);
    }

    /**
     * Reloads the list after asking for the delete, so observers of getResults receive a new list.
     */
    public void deleteResult(GameRoundSummary result) {
        repository.deleteGameRound(result.getId());
        loadResults();
    }

    /** Deletes every kept game. */
    public void clear() {
        repository.clearAll();
        loadResults();
    }
}
