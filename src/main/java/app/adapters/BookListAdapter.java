/*
 * Renders BibleVerse items as book rows showing the book id, an optional tinted initials badge and
 * the trimmed book name. Unlike the translation adapters it reuses convertView, so every view
 * state that can vary is written again on each call. Colors derive from the stored THEME_COLOR,
 * falling back to a resource color chosen by dark mode when it is 0.
 */
package app.adapters;

import app.util.ColorUtils2;
import app.util.PreferenceStore;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.peldafen.bibliasagrada.almeida.R;
import br.com.peldafen.bibliasagrada.almeida.model.BibleVerse;

import app.util.LocaleUtils;

import java.util.List;

public class BookListAdapter extends ArrayAdapter {
	private Context context;
	private PreferenceStore themePrefs;

	private PreferenceStore getThemePrefs() {
		if (themePrefs == null)
			themePrefs = new PreferenceStore(context);

		return themePrefs;
	}
	
	public int getThemeColor(Context context) {
		int themeColor = getThemePrefs().getInt("THEME_COLOR", 0);
		if (themeColor == 0) {
			themeColor = ContextCompat
					.getColor(
							context,
							LocaleUtils.isDarkMode(context) ? R.color.color_dark_aqua
									: R.color.color_blue_book);
		}
		return themeColor;
	}

	@SuppressWarnings("unchecked")
	public BookListAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	public View getView(int position, View paramView, ViewGroup paramViewGroup) {
		BibleVerse bv;

		bv = (BibleVerse) this.getItem(position);

		LayoutInflater localLayoutInflater = (LayoutInflater) super
				.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View localView = paramView;
		// A recycled view must come from this same
		// layout, since no tag or type check is made.
		if (localView == null)
			localView = localLayoutInflater.inflate(R.layout.book_adapter_view_layout, null);

		CharSequence bookId = Integer.toString(bv
				.getBookId());
		((TextView) localView.findViewById(R.id.Book_ID))
				.setText(bookId);

		TextView localTextView = (TextView) localView
				.findViewById(R.id.book_badge);
		// setTextSize with a bare float uses scaled pixels, so the badge text is 17sp.
		localTextView.setTextSize(17.0F);
		TextView localTextView2 = (TextView) localView
				.findViewById(R.id.Chapter_NAME);
		int localThemeColor = getThemeColor(this.context);
	
		int localColorDarker = ColorUtils2.manipulateColor(localThemeColor,
				0.6f);

		localTextView2.setTextColor(localColorDarker);

		// This second call replaces the color set just above, so the name ends with factor 0.3 and
		// the 0.6 color is used only for the badge.
		localTextView2.setTextColor(ColorUtils2.manipulateColor(localThemeColor,
				0.3f));
		
		// Visibility is set in both branches so a reused view does not keep the previous row's
		// badge state; the preference defaults to showing initials.
		if (getThemePrefs().getBoolean("SHOW_BOOK_INITIALS", true)) {
			localTextView.setVisibility(View.VISIBLE);
			localTextView.setText(bv.getBookInitials());
			
			// From API 29 the badge background is multiplied with the color through a BlendMode
			// filter, a BlendModeColorFilter; older releases use the PorterDuff MULTIPLY overload, and the
			// badge text is white either way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				Drawable drawable = localTextView.getBackground();
				drawable.setColorFilter(new BlendModeColorFilter(localColorDarker, BlendMode.MULTIPLY));
			} else {
				localTextView.getBackground().setColorFilter(localColorDarker, PorterDuff.Mode.MULTIPLY);
			}
			localTextView.setTextColor(Color.WHITE);
		} else {
			localTextView.setVisibility(View.GONE);
		}

		localTextView2.setText(bv.getBookName().trim());

		return localView;
	}
}
