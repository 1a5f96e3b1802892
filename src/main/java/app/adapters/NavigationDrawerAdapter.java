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
		if (itemView == null) {
			itemView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131558539, null);
		}
		ImageView imgIcon = (ImageView) itemView.findViewById(2131362414);
		TextView txtTitle = (TextView) itemView.findViewById(2131362478);
		imgIcon.setImageResource(((NavigationDrawer) drawerItems.get(position)).getIcon());
		txtTitle.setText(((NavigationDrawer) drawerItems.get(position)).getTitle());
		return itemView;
		
	}

}
