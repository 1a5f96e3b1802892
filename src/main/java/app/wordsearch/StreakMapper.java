/*
 * Copies an answer line between the model's UsedWord.AnswerLine and the view's
 * StreakView.StreakLine in either direction. Each call builds a new object and copies the start
 * row and column, the end row and column, and the color field by field.
 */
package app.wordsearch;

import commons.Mapper;

import model.UsedWord;

import br.com.peldafen.bibliasagrada.almeida.game.wordsearch.custom.StreakView;

public class StreakMapper extends Mapper {

    public StreakMapper() {}

    public StreakView.StreakLine toView(UsedWord.AnswerLine st) {

        StreakView.StreakLine answer = new StreakView.StreakLine();
        // set takes row first, then column, matching the model's startRow and startCol order.
        answer.getStartIndex().set(st.startRow, st.startCol);
        answer.getEndIndex().set(st.endRow, st.endCol);
        answer.setColor(st.color);

        return answer;
    }

    public UsedWord.AnswerLine toModel(StreakView.StreakLine st) {

        UsedWord.AnswerLine answer = new UsedWord.AnswerLine();
        answer.startRow = st.getStartIndex().row;
        answer.startCol = st.getStartIndex().col;
        answer.endRow = st.getEndIndex().row;
        answer.endCol = st.getEndIndex().col;
        answer.color = st.getColor();

        return answer;
    }
}
