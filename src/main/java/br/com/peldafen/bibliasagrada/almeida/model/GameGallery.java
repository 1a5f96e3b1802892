package br.com.peldafen.bibliasagrada.almeida.model;

import java.util.ArrayList;
import java.util.List;

import br.com.peldafen.bibliasagrada.almeida.game.model.GalleryItem;

public class GameGallery {

	List<GalleryItem> highlights = new ArrayList<>();
	List<GalleryItem> others = new ArrayList<>();
	List<GalleryItem> quizComments = new ArrayList<>();
	List<GalleryItem> quizOldTestament = new ArrayList<>();
	List<GalleryItem> quizNewTestament = new ArrayList<>();
	List<GalleryItem> wordSearch = new ArrayList<>();
	List<GalleryItem> coloringBook = new ArrayList<>();
	List<GalleryItem> jigsaw = new ArrayList<>();
	List<GalleryItem> memory = new ArrayList<>();

	public List getColoringBook() {
		return coloringBook;
	}

	public List getHighlights() {
		return highlights;
	}

	public List getJigsaw() {
		return jigsaw;
	}

	public List getMemory() {
		return memory;
	}

	public List getOthers() {
		return others;
	}

	public List getQuizComments() {
		return quizComments;
	}

	public List getQuizNewTestament() {
		return quizNewTestament;
	}

	public List getQuizOldTestament() {
		return quizOldTestament;
	}

	public List getWordSearch() {
		return wordSearch;
	}

}
