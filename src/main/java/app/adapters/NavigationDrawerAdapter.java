/*
 * Supplies the rows of a navigation drawer list from a list of NavigationDrawer items, each row
 * showing the item's icon resource and title. The list is kept as given, so the count and the
 * items follow its current contents, and each row's id is just its position.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.model.NavigationDrawer;

import java.util.List;
import br.com.peldafen.bibliasagrada.almeida.R;

public class NavigationDrawerAdapter extends BaseAdapter{
	
	private List drawerItems;
	private Context context;
	
	public NavigationDrawerAdapter(Context context, List drawerItems) {
		super();
		this.context = context;
		this.drawerItems = drawerItems;
	}

	@Override
	public int getCount() {
		return drawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return drawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View itemView = view;
		// Reuses the recycled row when the list passes one and inflates nav_drawer_row only when
		// it does not. Each item is cast to NavigationDrawer, so the list must hold only that
		// type.
		if (itemView == null) {
			itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nav_drawer_row, null);
		}
		ImageView imgIcon = (ImageView) itemView.findViewById(R.id.drawer_item_icon);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.drawer_item_title);
		imgIcon.setImageResource(((NavigationDrawer) drawerItems.get(position)).getIcon());
		txtTitle.setText(((NavigationDrawer) drawerItems.get(position)).getTitle());
		return itemView;
		
	}

}
