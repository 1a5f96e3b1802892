/*
 * Returns the view for a list position: the on-screen child if the position is visible, otherwise
 * a fresh view built by the adapter.
 */
package app.util;

import android.view.View;
import android.widget.ListView;

public class ListViewUtils {
    
    public static View getViewByPosition(int pos, ListView listView) {
        try {
            final int firstListItemPosition = listView.getFirstVisiblePosition();
            final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

            // Example: with first visible position 5 and 4 children, positions 5 to 8 are visible.
            // Position 7 returns child 2, and position 10 asks the adapter for a new view that is
            // not attached to the list.
            if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                return listView.getAdapter().getView(pos, null, listView);
            }
            
            return listView.getChildAt(pos - firstListItemPosition);
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            return null;
        }
    }
    
}
