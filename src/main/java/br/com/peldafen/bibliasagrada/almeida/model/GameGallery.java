/*
 * Groups gallery items into nine category lists, each created empty so getters never return null.
 * The raw getters hand back the live lists, so a caller's additions change the gallery.
 * getSliderItems and getQuizItems instead build new combined lists.
 */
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

	/**
	 * Returns a raw List, so callers cast elements to GalleryItem.
	 */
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

	/** The gallery's second slider: the jigsaw cards, then the other games. */
	public List<GalleryItem> getSliderItems() {
		// A fresh copy, so adding to the result leaves jigsaw and others unchanged. For example, 2
		// jigsaw items plus 3 others give 5 items, jigsaw first.
		List<GalleryItem> items = new ArrayList<>(jigsaw);
		items.addAll(others);
		return items;
	}

	/** The gallery's quiz row: the quizzes with comments, then the Old and the New Testament ones. */
	public List<GalleryItem> getQuizItems() {
		// Order is fixed: comment quizzes first, then Old, then New Testament.
		List<GalleryItem> items = new ArrayList<>(quizComments);
		items.addAll(quizOldTestament);
		items.addAll(quizNewTestament);
		return items;
	}

}
