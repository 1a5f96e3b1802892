package br.com.peldafen.bibliasagrada.almeida.game.quiz.model;

import java.io.Serializable;
import java.util.List;

/**
 * One multiple-choice question of a quiz file (keys q, alt, a, c, i-url, a-url), with the
 * alternative the player chose; it travels inside the Quiz to the results and review screens.
 */
public class Question implements Serializable {
    private static final long serialVersionUID = 1L;

    private String question;
    private List<String> alternatives;
    private int answerIndex;
    /** -1 until the player picks an alternative. */
    private int userAnswer = -1;
    private String comment;
    private String imageUrl;
    private String audioUrl;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getAlternatives() {
        return alternatives;
    }

    public void setAlternatives(List<String> alternatives) {
        this.alternatives = alternatives;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
