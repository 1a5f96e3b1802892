/*
 * Gives each registered list item a fixed numeric id so a BaseAdapter can report stable ids. Ids
 * come from a counter that persists across registrations and are stored per item, not per
 * position, so getItemId looks up whatever item the subclass returns from getItem at that
 * position.
 */
package app.adapters;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements Reorderable {

	private HashMap idMap;
	private int nextId;

	public StableIdAdapter() {
		this.nextId = 0;
		this.idMap = new HashMap();
	}

	protected void registerAll(List items) {
		Iterator localIterator = items.iterator();

		while (localIterator.hasNext()) {
			Object item = localIterator.next();
			registerId(item);
		}

	}

	protected void registerId(Object item) {
		// Ids start at 0 and only grow: registering A, B, C gives 0, 1, 2. An item equal to one
		// already registered overwrites its entry, so [A, A] leaves A at 1 with a single map
		// entry.
		this.idMap.put(item, this.nextId++);
	}

	public final long getItemId(int position) {
		// Positions at or beyond the number of map entries give -1 without calling getItem; every
		// item reached here must be registered because the map value is unboxed.
		if (position >= 0 && position < this.idMap.size()) {
			Object item = this.getItem(position);
			return (Integer) this.idMap.get(item);
		} else {
			return -1L;
		}
	}

	public final boolean hasStableIds() {
		return true;
	}
}
