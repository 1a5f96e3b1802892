package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.DictionaryDefinition;

import java.io.File;
import java.util.List;

/**
 * The rows of the dashboard's study and hymn-book lists: the name of each dictionary, and a button
 * that shows whether its database (dataDir/mp3/<table>.mp3) is on the device (the dictionary's
 * icon) or still to download (R.drawable.ic_stat_name, as the dashboard sets after a delete).
 * The callers pass the text view's id before the row layout.
 */
public class DictionaryListAdapter extends ArrayAdapter<DictionaryDefinition> {

    private final int rowLayout;
    private final int textViewId;

    public DictionaryListAdapter(Context context, int textViewResourceId, int resource, List<DictionaryDefinition> objects) {
        super(context, resource, textViewResourceId, objects);
        this.rowLayout = resource;
        this.textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        DictionaryDefinition definition = getItem(position);
        ((TextView) view.findViewById(textViewId)).setText(definition.getDictAppName());
        Button button = view.findViewById(R.id.dictBut);
        if (button != null) {
            File file = new File(getContext().getApplicationInfo().dataDir + "/mp3/" + definition.getTableName() + ".mp3");
            int icon = file.exists() ? definition.getIconResourceId() : R.drawable.ic_stat_name;
            if (icon != 0) {
                button.setBackgroundResource(icon);
            }
        }
        return view;
    }
}
