package br.com.peldafen.bibliasagrada.almeida.game.quiz.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class QuizTest {

    /** The results screen's numbers: right answers as a percentage, and the wrong ones. */
    @Test
    public void scoresRightAndWrongAnswersOfAllQuestions() {
        Quiz quiz = new Quiz(null, Arrays.asList(new Question(), new Question(), new Question(), new Question()));
        quiz.setScore(3);
        assertEquals("75%", quiz.getPercent());
        assertEquals(1, quiz.getWrongAnswers());
    }
}
