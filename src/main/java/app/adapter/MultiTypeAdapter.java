/*
 * A RecyclerView adapter for a list that mixes item classes. Each class is registered with its
 * own row layout, a binder that fills the row and a click handler for the row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of any class share one list. The row type of a position is the index of the first
 * registered delegate whose class accepts the item, and that same index later picks the layout to
 * inflate and the delegate that binds.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<MultiTypeAdapter.ItemViewHolder> {

    public interface Binder<T> {
        void bind(T item, ItemViewHolder holder);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, View view);
    }

    /** Makes the rows of one item class. */
    public abstract static class Delegate<T> {
        /**
         * Checked with isInstance, so a delegate also accepts subclasses of this class.
         */
        private final Class<T> type;
        private final int layout;

        protected Delegate(Class<T> type, int layout) {
            this.type = type;
            this.layout = layout;
        }

        public abstract void onBind(T item, ItemViewHolder holder);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            return itemView.findViewById(id);
        }
    }

    /**
     * Registration order matters: an item matching several delegates gets the earliest one, so a
     * subclass must be registered before its superclass.
     */
    private final List<Delegate> delegates = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    public void addDelegate(Delegate delegate) {
        delegates.add(delegate);
    }

    /**
     * Wraps a binder and a click listener into a delegate. The listener is set again on every
     * bind, so a recycled row reports the item it now shows.
     */
    public <T> void register(Class<T> type, int layout, Binder<T> binder, OnItemClickListener<T> listener) {
        addDelegate(new Delegate<T>(type, layout) {
            @Override
            public void onBind(T item, ItemViewHolder holder) {
                binder.bind(item, holder);
                holder.itemView.setOnClickListener(view -> listener.onItemClick(item, view));
            }
        });
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(List<?> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * position must lie in 0..size; only the new row is announced, and later rows shift down.
     */
    public void addItem(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).type.isInstance(items.get(position))) return i;
        }
        // An item with no matching delegate fails here rather than being skipped.
        throw new IllegalStateException("No row registered for " + items.get(position).getClass());
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The holder's view type is the delegate index chosen in getItemViewType, so the delegate
        // whose layout was inflated also binds the row.
        delegates.get(holder.getItemViewType()).onBind(items.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
