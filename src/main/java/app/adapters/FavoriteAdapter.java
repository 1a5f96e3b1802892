/*
 * Renders favorites as rows holding an id, an "id - description" line and a flag image. Recycled
 * views are reused through a holder stored in each row's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.Favorite;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter {

    public FavoriteAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        // Kept for getView, which obtains its inflater from it on every call.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        Favorite favorite = (Favorite)getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its three child views are looked up once. Recycled rows get
        // them back from the tag, so the tag must hold a ViewHolder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_favority_found,null);
            holder = new ViewHolder();
            holder.numberView = (TextView)convertView.findViewById(R.id.lblNumberViewfavority);
            holder.descriptionView = (TextView)convertView.findViewById(R.id.lblDescriptionfavority);
            holder.imageView = (ImageView)convertView.findViewById(R.id.imgfavorites_flagfound);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.numberView.setText(Integer.toString(favorite.getId()));
        // For example, id 7 with description "Salmo 23" yields "7 - Salmo 23"; the id also appears
        // alone in numberView.
        String description = Integer.toString(favorite.getId()) + " - " + favorite.getDescription();
        holder.descriptionView.setText(description);
        holder.imageView.setImageResource(favorite.getImageId());

        return convertView;
    }


    Context context;

    private static class ViewHolder {
        TextView numberView;
        TextView descriptionView;
        ImageView imageView;
    }
}
