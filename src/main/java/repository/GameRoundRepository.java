/*
 * Where word-search games are kept (GameRoundDao keeps them in data.db). Reads hand their result
 * to a callback.
 */
package repository;

import entity.GameRoundSummary;

import model.GameRound;
import model.UsedWord;

import java.util.List;

public interface GameRoundRepository {

    interface LoadCallback {
        void onSummaryLoaded(GameRoundSummary summary);
    }

    interface ListCallback {
        void onSummariesLoaded(List<GameRoundSummary> summaries);
    }

    interface DetailCallback {
        void onGameRoundLoaded(GameRound gameRound);
    }

    void loadSummary(int gameRoundId, LoadCallback callback);

    void updateUsedWord(UsedWord usedWord);

    void listSummaries(ListCallback callback);

    void deleteGameRound(int gameRoundId);

    /**
     * Unlike the reads, this returns its value directly. PuzzleViewModel.createGame ignores it.
     */
    long insertGameRound(GameRound gameRound);

    /**
     * PuzzleViewModel.loadGameById treats a null round as not found and shows nothing.
     */
    void loadGameRoundDetail(int gameRoundId, DetailCallback callback);

    /**
     * The duration is in seconds, the counter that PuzzleViewModel's timer raises once per second.
     */
    void updateDuration(int gameRoundId, int duration);

    void clearAll();
}
