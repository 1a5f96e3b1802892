package app.adapters;

import app.util.LocaleUtils;
import app.util.ColorUtils2;
import app.util.DrawableTinter;
import app.util.PreferenceStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Dictionary;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class SearchableAdapter
	extends BaseAdapter
	implements Filterable
{
	private Context context;
	private LayoutInflater inflater;
	// the view everything should be rendered in
	private int layoutResId, textResId = 0;
	private final List items;
	private List filteredItems;
	private Filter filter;
	private Boolean filtering = false;
	private boolean filterPending = false;
	private CharSequence constraint;
	private PreferenceStore prefs;
	private int themeColor;

	// sync objects
	private final Object lock = new Object();

	// ===========================================================
	// Constructors
	// ===========================================================

	public SearchableAdapter(Context context, int layoutResId, int textDetailId, List items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.textResId = textDetailId;

		// fallback to preventing crashes
		if (items == null) {
			items = new ArrayList();
		}

		this.items = items;
		// not using the same list since we want to keep 'items' consistent
		this.filteredItems = new ArrayList(items);

		this.themeColor = getThemeColor(context);
		int lightThemeColor = ColorUtils2.manipulateColor(themeColor, 0.6f);
	}
	private PreferenceStore getPrefs() {
		if(prefs == null) {
			prefs = new PreferenceStore(context);
		}
		return prefs;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SearchFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TextView text;
		TextView textDetail;

		if (convertView == null) {
			if (layoutResId == 0) {
				throw new IllegalStateException("No view specified for this Adapter. Construct with resource ID, or override getView()");
			}
			view = inflater.inflate(layoutResId, parent, false);
		}

		// re-use given view
		else {
			view = convertView;
		}
		try {
			// we have simple use case (e.g. android.R.layout.simple_list_item_1) with just one TextView for DisplayTitle only and another 1 with DisplayTitle + DisplaySubtitle
			if (textResId == 0) {
				text = (TextView) view;
				textDetail = (TextView) view;
			}

			// we have something more complex with more then one TextView in available, for text
			else {
				text = (TextView) view.findViewById(getTextViewResourceId());
				textDetail = (TextView) view.findViewById(textResId);


				Button buttonChapter = (Button) view.findViewById(R.id.txtchaptersemptyview);
				if(buttonChapter == null) {
					return null;
				}
				try {
					buttonChapter.setBackgroundResource(R.drawable.rounded_corner);
					DrawableTinter.paintButtonWithColor(buttonChapter, themeColor);
				} catch (Throwable exc) {
					// tinting failures are ignored
				}

			}
		} catch (ClassCastException e) {
			throw new IllegalStateException("This Adapter needs a text view. Pass proper resource IDs on construction, or override getView()");
		}

		bindItem(getItem(position), text, textDetail);
		int screenMode = ThemeColors.getScreenMode(getPrefs());
		ThemeColors.applyViewBackground(screenMode, view);
		ThemeColors.applyTextColor(screenMode, textDetail);

		return view;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/** Writes a row's number and title: an entry's id and word by default. */
	protected void bindItem(Object item, TextView text, TextView textDetail) {
		Dictionary entry = (Dictionary) item;
		text.setText(entry.getId());
		textDetail.setText(entry.getTitle());
	}

	// needed to provide super method access for sub class implementations
	protected void dispatchDataChanged() {
		super.notifyDataSetChanged();
	}
	public abstract int getTextViewResourceId();
	protected abstract boolean matches(Object item, Object filterKey);
	protected abstract Object buildFilterKey(CharSequence constraint);

	public int getThemeColor(Context context) {

		int themeColor = getPrefs().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat.getColor(context, LocaleUtils.isPortuguese(context) ? R.color.theme_color : R.color.theme_color_alternate);
		}
		return themeColor;
	}
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * This allows the abstraction of the actual filter implementation
	 */
	protected class SearchFilter
		extends Filter
	{

		// abstract class does not overwrite =,= always ensure same list type
		protected FilterResults buildResults(List results) {
			FilterResults filterResults = new FilterResults();
			filterResults.values = results;
			filterResults.count = results.size();

			return filterResults;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			synchronized (lock) {
				if (!filtering && SearchableAdapter.this.constraint != null && SearchableAdapter.this.constraint.equals(constraint)) {
					return null;
				}

				filtering = false;

				// memorize this filtering
				SearchableAdapter.this.constraint = constraint;
			}

			// just return the existent list if we have got no constraint
			List list;
			synchronized(items) {
				list = new ArrayList(items);
			}

			if (constraint == null) {
				return buildResults(list);
			}

			// saves the method call
			Object key = buildFilterKey(constraint);

			// filter by given method in subclass
			ListIterator iterator = list.listIterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				if (!matches(item, key)) {
					iterator.remove();
				}
			}

			return buildResults(list);
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results != null) {
				// this is okay, because both possible types of 'values' were defined to be list type
				filteredItems = (List)results.values;
			}
			dispatchDataChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		boolean filterActive;
		synchronized (lock) {
			filterActive = constraint != null;
			filtering = filterActive;
		}
		if (filterActive) {
			getFilter().filter(constraint);
		}
		else {
			// reset back to default data set
			synchronized(items) {
				filteredItems = new ArrayList(items);
			}
		}

		dispatchDataChanged();
	}
}
