/*
 * Holds two immutable strings; the constructor takes the second value before the first, so
 * argument order matters.
 */
package br.com.peldafen.bibliasagrada.almeida.game.quiz.model;

public class StringPair {
    private String second;
    private String first;

    public StringPair(String second, String first) {
        this.second = second;
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
