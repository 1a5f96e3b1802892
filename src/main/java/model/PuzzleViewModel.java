/*
 * Plays one word-search game: makes a new game from a theme's words (or loads a kept one by id),
 * keeps it in data.db, counts the time played while the screen is shown, and judges each
 * selection: a selection that spells a word not yet found, forwards or backwards, finds it. When
 * every word is found the game is finished.
 */
package model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import androidx.lifecycle.ViewModel;

import app.wordsearch.PuzzleGenerator;

import org.json.JSONArray;
import org.json.JSONException;

import repository.GameRoundRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PuzzleViewModel extends ViewModel {

    public static class SelectionResult {
        public final boolean found;
        public final int tagId;

        SelectionResult(boolean found, int tagId) {
            this.found = found;
            this.tagId = tagId;
        }
    }

    public abstract static class ViewState {
    }

    public static class Idle extends ViewState {
    }

    public static class Generating extends ViewState {
        public final int rows;
        public final int columns;

        Generating(int rows, int columns) {
            this.rows = rows;
            this.columns = columns;
        }
    }

    public static class Ready extends ViewState {
        public final GameRound game;

        Ready(GameRound game) {
            this.game = game;
        }
    }

    public static class Finished extends ViewState {
        public final GameRound game;

        Finished(GameRound game) {
            this.game = game;
        }
    }

    private final Context context;
    private final GameRoundRepository repository;
    private final MutableLiveData<Integer> durationLiveData = new MutableLiveData<>();
    private final MutableLiveData<ViewState> viewStateLiveData = new MutableLiveData<>(new Idle());
    private final MutableLiveData<SelectionResult> selectionLiveData = new MutableLiveData<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            duration++;
            durationLiveData.setValue(duration);
            handler.postDelayed(this, 1000);
        }
    };
    private GameRound game;
    private int duration;
    private boolean running;

    public PuzzleViewModel(Context context, GameRoundRepository repository) {
        this.context = context;
        this.repository = repository;
    }

    public LiveData<Integer> getDurationLiveData() {
        return durationLiveData;
    }

    public LiveData<ViewState> getViewStateLiveData() {
        return viewStateLiveData;
    }

    public LiveData<SelectionResult> getSelectionLiveData() {
        return selectionLiveData;
    }

    private void show(GameRound round) {
        game = round;
        duration = round.getDuration();
        durationLiveData.setValue(duration);
        viewStateLiveData.setValue(new Ready(round));
    }

    /**
     * The words of a word file (a JSON array of words, for example ["MOISES","ARCA"]): the copy
     * fetched from the content server, else the one bundled in the assets. A file found nowhere
     * gives no words.
     */
    private List<WordEntry> readWords(String fileName) {
        List<WordEntry> words = new ArrayList<>();
        File downloaded = new File(context.getApplicationInfo().dataDir + "/mp3/" + fileName);
        try (InputStream in = downloaded.exists()
                ? new FileInputStream(downloaded) : context.getAssets().open(fileName)) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                words.add(new WordEntry(i, array.getString(i).trim().toUpperCase(Locale.ROOT)));
            }
        } catch (IOException | JSONException e) {
            words.clear();
            if (downloaded.exists()) {
                try (InputStream in = context.getAssets().open(fileName)) {
                    JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (int i = 0; i < array.length(); i++) {
                        words.add(new WordEntry(i, array.getString(i).trim().toUpperCase(Locale.ROOT)));
                    }
                } catch (IOException | JSONException e2) {
                    words.clear();
                }
            }
        }
        return words;
    }

    /** A new game of about rows × columns letters with the words of the given word file. */
    public void createGame(int rows, int columns, String name, String wordFile) {
        viewStateLiveData.setValue(new Generating(rows, columns));
        Puzzle puzzle = new PuzzleGenerator().createPuzzle(readWords(wordFile), columns, rows, name);
        GameRound round = new GameRound();
        round.setName(puzzle.getName());
        round.setGrid(puzzle.getGrid().getArray());
        round.setUsedWords(puzzle.getUsedWords());
        repository.insertGameRound(round);
        show(round);
    }

    public void loadGameById(int id) {
        repository.loadGameRoundDetail(id, round -> {
            if (round != null) show(round);
        });
    }

    public void submitSelection(String word, UsedWord.AnswerLine line) {
        if (game == null) return;
        String reversed = new StringBuilder(word).reverse().toString();
        for (UsedWord usedWord : game.getUsedWords()) {
            if (!usedWord.isAnswered()
                    && (usedWord.getString().equals(word) || usedWord.getString().equals(reversed))) {
                usedWord.setAnswered(true);
                usedWord.setAnswerLine(line);
                repository.updateUsedWord(usedWord);
                selectionLiveData.setValue(new SelectionResult(true, usedWord.getId()));
                if (game.isComplete()) {
                    stopTimer();
                    viewStateLiveData.setValue(new Finished(game));
                }
                return;
            }
        }
        selectionLiveData.setValue(new SelectionResult(false, -1));
    }

    /** Keeps the time of the finished game. */
    public void onGameFinished(int id) {
        repository.updateDuration(id, duration);
    }

    private void stopTimer() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Counts the time played, while the game is shown and not finished. */
    public void start() {
        if (game == null || running || game.isComplete()) return;
        running = true;
        handler.postDelayed(tick, 1000);
    }

    /** Stops counting and keeps the time played so far. */
    public void stop() {
        stopTimer();
        if (game != null) repository.updateDuration(game.getId(), duration);
    }

    /** Lets go of the game. */
    public void clear() {
        stopTimer();
        game = null;
        viewStateLiveData.setValue(new Idle());
    }
}
