/*
 * Holds one quiz's questions together with its result counters and descriptive metadata, and is
 * Serializable so the whole object, question list included, can be passed or stored in serialized
 * form. Most members are plain getters and setters over private fields, while getPercent derives a
 * percentage from score and the question count, so the list must be set before calling it. start
 * replaces the question list with whatever loadQuestions returns for jsonUrl, then shows the
 * question at the current index, so index should be set first.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.model;

import android.app.Activity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class Quiz implements Serializable {
    /**
     * Fixed so that serialized instances keep matching this class while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4061492174651824014L;
    List<Question> questions;
    private int score;
    public String subject;
    private int difficulty;
    private String timeElapsed;
    private String description;
    private String imageUrl;
    private String audioUrl;
    private String jsonUrl;
    private String fileName;
    /**
     * Position of the current question in questions; start reads it, so it must stay below the
     * list size.
     */
    private int index = 0;
    private int gameMode = 1;

    private int rightAnswers;
    private int wrongAnswers;

    public Quiz(Activity activity, List<Question> questions) {
        this.questions = questions;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIndex() {
        return index;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    /**
     * The trailing percent sign in the pattern makes DecimalFormat multiply by 100, so a score of
     * 7 over 8 questions gives 0.875, formatted as "87.5%"; the double division means an empty
     * list gives a non-numeric result instead of an exception.
     */
    public String getPercent() {
        return new DecimalFormat("##.##%").format(((double) score) / ((double) questions.size()));
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public int getRightAnswers() {
        return rightAnswers;
    }

    public int getScore() {
        return score;
    }

    public String getSubject() {
        return subject;
    }

    public String getTimeElapsed() {
        return timeElapsed;
    }

    public int getWrongAnswers() {
        return wrongAnswers;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setIndex(int index) {
        this.index = index;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setQuestions(List<Question> questions) {
        this.questions = questions;
    }

    public void setRightAnswers(int rightAnswers) {
        this.rightAnswers = rightAnswers;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimeElapsed(String timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setWrongAnswers(int wrongAnswers) {
        this.wrongAnswers = wrongAnswers;
    }

    public void start() {
        List questions = loadQuestions(jsonUrl);
        this.questions = questions;
        // Shows nothing when no questions came back, so get is never called on a null or empty
        // list.
        if (questions != null && questions.size() > 0) {
            showQuestion(this.questions.get(index), index);
        }
    }

    private void showQuestion(Question questions, int index) {
    }

    private List loadQuestions(String jsonUrl) {
        return null;
    }
}
