/*
 * Turns a list of share targets into list rows, each showing the item's icon as the row image's
 * background, its description and its package name. The constructor hands the list to
 * ArrayAdapter, which supplies getItem. getView inflates a row only when no recycled one is
 * offered, and it caches the row's three child views in a holder stored as the row's tag.
 */
package R;

import app.util.LayoutIds;
import app.util.ViewIds;

import app.util.ShareItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ShareAppAdapter extends ArrayAdapter {

    Context context;

    public ShareAppAdapter(Context context, int resourceId,
                           List<ShareItem> items) {

        super(context, resourceId, items);

        this.context = context;
    }

    /* Private view holder class */
    private static class ShareViewHolder {

        ImageView iconView;
        TextView appNameView;
        TextView packageNameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareItem shareItem = (ShareItem) getItem(position);

        ShareViewHolder viewHolder = null;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled rows already carry a holder in their tag, so findViewById runs once per
        // inflated row rather than on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(LayoutIds.item_share_row, null);
            viewHolder = new ShareViewHolder();
            viewHolder.iconView = convertView.findViewById(ViewIds.share_icon);
            viewHolder.appNameView = convertView.findViewById(ViewIds.share_app_name);
            viewHolder.packageNameView = (TextView) convertView.findViewById(ViewIds.packageName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShareViewHolder) convertView.getTag();
        }

        try {
            // Any exception while setting the icon is swallowed, so the two text fields below are
            // still filled in.
            viewHolder.iconView.setBackground(shareItem
                    .getIcon());
        } catch (Exception e) {
        }

        viewHolder.appNameView.setText(shareItem.getDescription());
        viewHolder.packageNameView.setText(shareItem.getPackageName());

        return convertView;

    }


}
