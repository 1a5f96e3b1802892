/*
 * Looks up a tile's image and label views once. bindIcon then sets the image. When the color-icons
 * setting is on, it tints the image and the label with a darkened accent. The show-labels setting
 * decides whether the label appears.
 */
package br.com.peldafen.bibliasagrada.almeida.model;

import app.util.ColorUtils2;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.peldafen.bibliasagrada.almeida.R;

import app.util.LocaleUtils;

public class DashboardIconViewHolder {
	private boolean hasBadge = false;
	private int badgeCounter = 0;
	private ImageView image;
	private TextView titleText;

	public DashboardIconViewHolder(View view) {
		titleText = (TextView) view.findViewById(R.id.iconLabel);
		image = (ImageView) view.findViewById(R.id.iconImage);
	}

	public void bindIcon(Context context, int id, int imageRes, String label,
			int color, boolean badge, int badgeNumber) {
		// Derived from color with a 0.7 factor via ColorUtils2; one value tints both icon and
		// label.
		int accentColor = ColorUtils2.manipulateColor(color, 0.7f);

		if (image != null) {
			image.setImageResource(imageRes);

			if (LocaleUtils.isColorIconsEnabled(context)) {
				// Tints the icon drawable with the accent color.
				Drawable drawable = image.getDrawable();
				if (drawable != null) {

					// API 29+ uses BlendModeColorFilter, older ones the deprecated PorterDuff
					// call; both use SRC_ATOP.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						// mutate() keeps the filter off state shared with other drawables from the
						// same resource.
						Drawable mDrawable = drawable.mutate();
						mDrawable.setColorFilter(
								new BlendModeColorFilter(accentColor, BlendMode.SRC_ATOP));
					} else {
						@SuppressWarnings("deprecation")
						Drawable mDrawable1 = drawable.mutate();
						mDrawable1.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
					}
				}
			}

			// Nested under the image check, so a missing image view also skips the label.
			if (titleText != null) {
				if (LocaleUtils.isShowLabelsEnabled(context)) {
					titleText.setText(label);
					if (LocaleUtils.isColorIconsEnabled(context))
						titleText.setTextColor(accentColor);
				} else {
					titleText.setVisibility(View.GONE);
				}
			}

		}
	}

	public void setBadgeCounter(int badgeCounter) {
		this.badgeCounter = badgeCounter;
	}

	public void setHasBadge(boolean hasBadge) {
		this.hasBadge = hasBadge;
	}
}
