package app.wordsearch;

public class PuzzlePlaceholder {

}
