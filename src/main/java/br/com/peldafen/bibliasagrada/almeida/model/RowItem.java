package br.com.peldafen.bibliasagrada.almeida.model;

public class RowItem {

	/**********************************************
	 * @var String - Title.
	 **********************************************/
	private String title;

	/**********************************************
	 * @var String - Description.
	 **********************************************/
	private String desc;

	/**********************************************
	 * @var int - Image id.
	 **********************************************/
	private int imageId;

	/**********************************************
	 * @var int - Item list index.
	 **********************************************/
	private int listItemIndex;

	@Override
	public String toString() {
		return title + "\n" + desc;
	}
}
