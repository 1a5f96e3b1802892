package app.adapters;

import android.content.Context;

import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;

import java.text.Normalizer;
import java.util.List;

public class DictionaryAdapter extends SearchableAdapter {

    private int textResId;

    /**
     * Constructor.
     *
     * @param context            The current context.
     * @param resource           The resource ID for a layout file containing a layout to use when
     *                           instantiating views.
     * @param textViewResourceId The id of the TextView within the layout resource to be populated
     * @param textResId          Value returned by {@link #getTextViewResourceId()}.
     * @param objects            The objects to represent in the ListView.
     */
    public DictionaryAdapter(Context context, int resource, int textViewResourceId, int textResId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.textResId = textResId;
    }

    @Override
    public int getTextViewResourceId() {
        return textResId;
    }

    @Override
    protected String buildFilterKey(CharSequence constraint) {
        if (constraint == null) constraint = "";
        return removeAccents(constraint.toString().toLowerCase());
    }

    @Override
    protected boolean matches(Object object, Object filterKey) {
        return matchesTitle(object, (String) filterKey);
    }

    protected boolean matchesTitle(Object object, String filterKey) {
        boolean contains = false;

        String title = ((Dictionary) object).getTitle().toLowerCase();
        if (title == null) title = "";

        String normTitle = removeAccents(title);
        if (normTitle.contains(filterKey)) {
            contains = true;
            return contains;
        }

        // Check each character - starts with then
        String[] parts =
                title.split(""); // break the string into individual characters
        for (String part : parts) {
            if (part.startsWith(filterKey)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static String removeAccents(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
