/*
 * Supplies spinner rows that pair a label with a colour swatch button. getView and getDropDownView
 * both delegate to buildView, which picks the swatch from the row position. buildView also applies
 * the background for the screen mode given at construction.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.util.ThemeColors;

/**
 * ColorAdapter is a special kind of ArrayAdapter.
 * 
 */

public class ColorAdapter extends ArrayAdapter
{
	private String[] labels;
	private Context context;
	/**
	 * Screen mode handed to ThemeColors on every row built.
	 */
	private int mode;
	
	public ColorAdapter(Context ctx, int txtViewResourceId, String[] objects, int mode)
	{
		super(ctx, txtViewResourceId, objects);
		// Labels are read by position, so their order must follow the twenty swatch cases in
		// buildView.
		this.labels = objects;
		this.context = ctx;
		this.mode = mode;
	}

	public View buildView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// with the layout's own button background.
		View row = inflater.inflate(R.layout.item_color, parent, false);		
		TextView label = (TextView) row.findViewById(R.id.lblColorName);
		label.setText(labels[position]);
		Button btn = (Button) row.findViewById(R.id.btnColor);

		// C - Dark
		switch (position) {	
			case 0: btn.setBackgroundResource(android.R.color.darker_gray); break;
			case 1: btn.setBackgroundResource(R.color.blue); break;
			case 2: btn.setBackgroundResource(R.color.red); break;
			case 3: btn.setBackgroundResource(R.color.green); break;
			case 4: btn.setBackgroundResource(R.color.cyan); break;
			case 5: btn.setBackgroundResource(R.color.orange); break;
			case 6: btn.setBackgroundResource(R.color.pink); break;
			case 7: btn.setBackgroundResource(R.color.purple); break;
			case 8: btn.setBackgroundResource(R.color.yellow); break; 
			case 9: btn.setBackgroundResource(R.color.brown); break;
			
			// C - Light
			case 10: btn.setBackgroundResource(R.color.primary_light); break;
			case 11: btn.setBackgroundResource(R.color.blue_light); break;
			case 12: btn.setBackgroundResource(R.color.red_light); break;
			case 13: btn.setBackgroundResource(R.color.green_light); break;	
			case 14: btn.setBackgroundResource(R.color.cyan_light); break;
			case 15: btn.setBackgroundResource(R.color.orange_light); break;
			case 16: btn.setBackgroundResource(R.color.pink_light); break;
			case 17: btn.setBackgroundResource(R.color.purple_light); break;
			case 18: btn.setBackgroundResource(R.color.yellow_light); break;
			case 19: btn.setBackgroundResource(R.color.brown_light); break;
		}
		ThemeColors.applyViewBackground(this.mode, row);
		return row; 
	}

	/**
	 * The closed spinner view and the drop-down rows are built the same way.
	 */
	@Override
	public View getDropDownView (int position, View convertView, ViewGroup parent)
	{
		return buildView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return buildView(position, convertView, parent);
	}
}
