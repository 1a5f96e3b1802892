package br.com.peldafen.bibliasagrada.almeida.model;

/**
 * This class represents the verses of a given subject.
 *
 */
public class TopicVerse {

	private int id;

	private int idTopic;

	private int idBook;

	private int chapter;

	private String strNumber;

	private String text;
	
	private int number;
	
	private String book;
	
	/**
	 * Creates a verse subject
	 * @param id - ID from item.
	 * @param idTopic - Theme.
	 * @param idBook - Livro bíblico.
	 * @param chapter - Chapter.
	 * @param strNumber - Verse number.
	 * @param text - Verse text.
	 */
	public TopicVerse(int id, int idTopic, int idBook ,int chapter, String strNumber, String text) {
		this.id = id;
		this.idTopic = idTopic;
		this.idBook = idBook;
		this.chapter = chapter;
		this.strNumber = strNumber;
		this.text = text;
	}
	
	/**
	 * Get the title of the Bible book.
	 * @return Livro.
	 */
	public String getBook() {
		return book;
	}

	/**
	 * Returns the verse reference string.
	 * @return Reference.
	 */
	public String getReference() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getBook());
		sb.append(" ");
		sb.append(this.getChapter());
		if( this.getStrNumber() != null && !this.getStrNumber().equals("")) {
			sb.append(":");
			sb.append(this.getStrNumber());
		}
		return sb.toString();
	}
	
	/**
	 * @return the chapter
	 */
	public int getChapter() {
		return chapter;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the idBook
	 */
	public int getIdBook() {
		return idBook;
	}

	/**
	 * @return the number
	 */
	public int getNumber() {
		if( this.strNumber == null || this.strNumber.equals("")) {
			this.number = 1;
		}
		if( this.strNumber != null && !this.strNumber.equals("") && !this.strNumber.contains("-")) {
			this.number = Integer.parseInt(this.strNumber.trim());
		}
		if( this.strNumber != null && !this.strNumber.equals("") && this.strNumber.contains("-")) {
			this.number = Integer.parseInt(this.strNumber.substring(0, this.strNumber.indexOf("-")).trim()) ;
		}
		return this.number;
	}

	/**
	 * @return the strNumber
	 */
	public String getStrNumber() {
		return strNumber;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param book the book to set
	 */
	public void setBook(String book) {
		this.book = book;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
}
