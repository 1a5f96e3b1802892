/*
 * Keeps its own copy of the item list on top of StableIdAdapter and lets callers reorder it. Items
 * are registered for ids before being copied in, and since ids follow items rather than slots, a
 * row keeps its id after moveItem shifts it.
 */
package app.adapters;

import android.content.Context;

import br.com.peldafen.bibliasagrada.almeida.util.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter extends StableIdAdapter {
    private Context context;
    private int columnCount;
    /**
     * A separate list: later additions or removals on the list passed to the constructor do not
     * reach this adapter.
     */
    private List items = new ArrayList();

    public ItemListAdapter(Context context, List items, int columns) {
        super();
        this.context = context;
        this.columnCount = columns;
        this.setItems(items);
    }

    private void setItems(List items) {
        this.registerAll(items);
        this.items.addAll(items);
    }

    public void moveItem(int from, int to) {
        // Only the target is checked against the count; from is handed to LayoutUtil.moveItem as
        // given, and observers are notified only when a move is attempted.
        if (to < this.getCount()) {
            LayoutUtil.moveItem(this.items, from, to);
            this.notifyDataSetChanged();
        }

    }

    public boolean isMovable(int position) {
        return true;
    }

    protected Context getContext() {
        return this.context;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }
}
