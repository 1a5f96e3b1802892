/*
 * Operations a grid needs to reorder items: column count, moving one item, and whether a position
 * may move.
 */
package app.adapters;

public interface Reorderable {
    int getColumnCount();

    void moveItem(int from, int to);

    boolean isMovable(int position);
}
