/*
 * Filters and shows topic rows for a searchable list. The base adapter builds one accent-free,
 * lowercase key per query and asks matches about each item. bindItem then writes each topic's name
 * into the detail view.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.model.Category;

import java.text.Normalizer;
import java.util.List;

public class CategoryAdapter extends SearchableAdapter{

	private int textResId;

	public CategoryAdapter(Context context, int layoutResId, int searchResId, int textResId, List items) {
		super(context, layoutResId, searchResId, items);
		this.textResId = textResId;

	}

	/**
	 * Decomposes the text with NFD and drops the combining marks, so "Êxodo" becomes "Exodo"; null
	 * becomes an empty string.
	 */
	public static String stripAccents(String s)
	{
		s = s == null ? "" : s;
		s = Normalizer.normalize(s, Normalizer.Form.NFD);
		s = s.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
		return s;
	}

	@Override
	public int getTextViewResourceId(){
		return textResId;
	}
	
	/** A topic's row shows its name alone. */
	@Override
	protected void bindItem(Object item, TextView text, TextView textDetail) {
		text.setVisibility(View.GONE);
		textDetail.setText(((Category) item).getName());
	}

	@Override
	protected boolean matches(Object item, Object filterKey) {
		return matchesCategory(item, (String) filterKey);
	}

	protected boolean matchesCategory(Object item, String lowerCased) {
		Category wrapped = (Category)item;
		wrapped = wrapped == null ?  new Category(0, "") : wrapped;

		// to lower case needed as we build like this too
		String value = wrapped.getName().toLowerCase();
		// Only this accent-free copy is used for the contains test; for example, the key "fe"
		// matches a name "Fé".
		String value2 = stripAccents(value);
		// try simple contains
		if (value2.contains(lowerCased)) {
			return true;
		}

		// failed? break down into single characters
		for (String word : value.split("")) {
			// Each word here is one character of the unstripped name, so this test succeeds only
			// when the key equals one of those characters.
			if (word.startsWith(lowerCased)) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected String buildFilterKey(CharSequence constraint) {
		constraint = constraint == null ? "" : constraint;
		return stripAccents(constraint.toString().toLowerCase());
	}
}
