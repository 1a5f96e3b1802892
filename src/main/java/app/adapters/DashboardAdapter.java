/*
 * Binds DashboardIcon items into grid cells, inheriting stable ids and reordering from
 * ItemListAdapter. A cell is inflated only when no view is offered, and its
 * DashboardIconViewHolder is kept in the view tag and reused for later rows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIcon;
import br.com.peldafen.bibliasagrada.almeida.model.DashboardIconViewHolder;

import java.util.List;

public class DashboardAdapter extends ItemListAdapter {

    private int iconWidth;

    public DashboardAdapter(Context context, List items, int columns, int iconWidth) {
        super(context, items, columns);
        this.iconWidth = iconWidth;
    }

    public View getView(int position, View paramView, ViewGroup paramViewGroup) {
        DashboardIcon dbi = (DashboardIcon) this.getItem(position);
        DashboardIconViewHolder viewHolder;
        if (paramView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            paramView = inflater.inflate(R.layout.dashboard_grid_item, (ViewGroup) null);
            viewHolder = new DashboardIconViewHolder(paramView);
            paramView.setTag(viewHolder);
        } else {
            viewHolder = (DashboardIconViewHolder) paramView.getTag();
        }

        // The badge flag and counter are passed to bindIcon and then also set on the holder
        // directly.
        viewHolder.bindIcon(this.getContext(), dbi.getId(), dbi.getImageResource(), dbi.getLabel(), this.iconWidth, dbi.hasBadge(), dbi.getBadgeCounter());
        viewHolder.setHasBadge(dbi.hasBadge());
        viewHolder.setBadgeCounter(dbi.getBadgeCounter());
        // The view id is set to the position, so it changes whenever the cell is reused for
        // another row.
        paramView.setId(position);
        return paramView;
    }
}
