/*
 * Shows one dictionary entry, read from a table whose name and current id are kept in the
 * preference store, with share, favorite, day/night, font size and previous/next controls.
 * onCreate finds the views, attaches the listeners and stores the table's first and last ids.
 * Every move writes the new id to "currentIdIntDictionary" and calls loadEntry, which rebuilds the
 * HTML text, picture, favorite icon, scroll position and pagination footer from that id. The
 * preferences are the state shared by this screen, its listeners and the screens that open it, so
 * a caller must store the id before starting this activity.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.ads.AdManager;
import br.com.peldafen.bibliasagrada.feminina.model.Favorite;
import br.com.peldafen.bibliasagrada.feminina.util.FontHelper;
import br.com.peldafen.bibliasagrada.feminina.util.ThemeHelper;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ButtonStyler;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.DisplayUtils;
import br.com.apps.utils.HtmlColorUtils;
import br.com.apps.utils.MessageUtils;
import br.com.apps.utils.PreferenceStore;
import br.com.apps.utils.ShareUtils;

public class DictionaryDetailActivity extends BaseActivity2 {

	private String sourceScreen = null;
	private TextView detailContent = null;
	private ImageView pictureView;
	private TextView footerView = null;
	private Button shareButton;
	private Button dayNightButton;
	private Button favoriteButton;
	private Button increaseFontButton;
	private Button decreaseFontButton;
	private FloatingActionButton previousButton;
	private FloatingActionButton nextButton;
	private Favorite currentEntry;
	private boolean hasPendingLoad = false;
	/**
	 * Starting at 0 and 1, the two counters stay one apart, so each onResume raises both by one.
	 */
	public int resumeCount;
	public int resumeIndex = 1;
	/**
	 * Last mode passed to applyScreenMode; loadEntry hands it to ThemeHelper.applyBackground when
	 * it redraws the entry.
	 */
	private int screenMode;

	/**
	 * Created on the first scrollToTop call and reused for every later post, so it keeps the
	 * ScrollView found on that first call.
	 */
	private ScrollToTopRunnable scrollToTopTask;

	/**
	 * Scrolls its ScrollView to the top. Any exception from a run that arrives after the view is
	 * unusable is swallowed.
	 */
	private static class ScrollToTopRunnable implements Runnable {
		protected ScrollView scrollView;

		public ScrollToTopRunnable(ScrollView scrollView) {
			this.scrollView = scrollView;
		}

		@Override
		public void run() {
			try {
				this.scrollView.fullScroll(View.FOCUS_UP);
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.fragment_dictionary_detail);

		PreferenceStore prefs = getSettings();
		String appName = prefs.getString("appNameStringDictionary",
				"");
		// Guards against a null from the store, so colorize always gets a string for the title.
		if (appName == null) {
			appName = "";
		}
		ActionBar bar = getSupportActionBar();
		// All view setup and listener wiring sits inside this block, so without an action bar the
		// screen only loads ads.
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			final int actionBarColor = getActionBarColor();
			// The text color is derived from the bar color at factor 0.5, but applyScreenMode,
			// called a few lines below, replaces it for modes 0 and 1.
			final int textColor = ColorUtils.adjustColor(actionBarColor, 0.5f);
			// Zero is treated as no configured color, so the theme's default bar background stays.
			if (actionBarColor != 0) {
				bar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
			}
			String htmlActionBar = HtmlColorUtils.colorize(
					getString(R.color.action_bar_title_color), appName);
		    bar.setTitle(HtmlCompat.fromHtml(htmlActionBar, HtmlCompat.FROM_HTML_MODE_LEGACY));

			LinearLayout adView = (LinearLayout) findViewById(R.id.adView);
			detailContent = (TextView) findViewById(R.id.detailContent);
			detailContent.setTextColor(textColor);
			footerView = (TextView) findViewById(R.id.dictionary_detail_footer);
			int currentScreenMode = getSettings().getInt("SCREEN_MODE",
					1);
			LinearLayout favoriteLayout = (LinearLayout) findViewById(R.id.favoriteLayout);
			// Must run before applyScreenMode, which sets dayNightButton's background and needs
			// the field assigned.
			initButtons();
			applyScreenMode(currentScreenMode);
			// Default 20 when no size has been saved; the font buttons save new sizes under this
			// same key.
			float fontSize = getSettings().getFloat("FONT_SIZE",
					20f);
			detailContent.setTextSize(fontSize);
			if (getSettings().getBoolean("centerHorizontalbooleanDictionary", false)) {
				detailContent.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			if (getIntent().getExtras() != null) {
				sourceScreen = getIntent().getExtras().getString("SOURCE_SCREEN");
			}
			int currentId = getSettings().getInt("currentIdIntDictionary",
					0);
			String tableName = getTableName();
			// The first and last ids are cached in preferences so the arrow listeners and
			// updatePagination can check bounds without querying the DAO again.
			int firstId = getDao(tableName).getFirstId();			
			int lastId = getDao(tableName).getLastId();
			getSettings().putInt("firstIdintDictionary",
					firstId);
			getSettings().putInt("lastIdintDictionary",
					lastId);

			// Must run before the favorite icon check below, because it is what assigns
			// currentEntry.
			loadEntry();

			final boolean showShareButton = getSettings().getBoolean("share", true);
			if (!showShareButton) {
				shareButton.setVisibility(View.GONE);
			} else {
				shareButton.setVisibility(View.VISIBLE);
			}
			shareButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View view) {
					String text = detailContent.getText().toString();
					String publisherName = getString(R.string.publisher_name);
					String title = getString(R.string.share_via);
					String appName = getSettings().getString(
							"appNameStringDictionary", "");
					// Shares the plain string of the rendered entry, so HTML tags are already
					// stripped, with the footer from getShareFooter.
					ShareUtils.shareText(DictionaryDetailActivity.this, getShareFooter(),
							text, title);
				}
			});

			shareButton.setOnLongClickListener(new Button.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					try {
						MessageUtils.show(
								DictionaryDetailActivity.this,
								getString(R.string.share));
					} catch (Exception e) {
					}
					// Returning true consumes the long press, so the normal click does not fire as
					// well.
					return true;
				}
			});

			boolean favoriteLayoutVisibility = getSettings().getBoolean("showAddToFavoritebooleanDictionary", false);

			if (favoriteLayoutVisibility) {
				favoriteLayout.setVisibility(View.VISIBLE);
			} else {
				favoriteLayout.setVisibility(View.GONE);
			}

			favoriteButton.setOnClickListener(new FavoriteClickListener(
					favoriteButton, currentId));
			// currentEntry stays null when the stored id is 0 or less, because loadEntry then
			// loads nothing.
			if(currentEntry!=null){
                int icon = currentEntry.isFavorite() ? R.drawable.staron : R.drawable.staroff;
                favoriteButton.setBackgroundResource(icon);
			}
			
			favoriteButton.setOnLongClickListener(new Button.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					MessageUtils.show(
							DictionaryDetailActivity.this,
							getString(R.string.favorites));
					return true;
				}
			});

			dayNightButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View view) {
					int oldScreenMode = getSettings().getInt(
							"SCREEN_MODE", 1);
					// Cycles the screen mode 0 -> 1 -> 2 -> 0; other values are kept
					int newScreenMode = oldScreenMode;
					switch (oldScreenMode) {					
					case 0:
						newScreenMode = 1;
						break;
					case 1:
						newScreenMode = 2;
						break;
					case 2:
						newScreenMode = 0;
						break;
					}
					// The new mode is applied first and then saved, so the next click cycles on
					// from it.
					applyScreenMode(newScreenMode);
					getSettings().putInt("SCREEN_MODE",
							newScreenMode);
				}
			});

			dayNightButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					MessageUtils.show(DictionaryDetailActivity.this,
							getString(R.string.day_night_mode));
					return true;
				}
			});

			increaseFontButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View view) {
					increaseFontSize();
				}
			});

			increaseFontButton.setOnLongClickListener(new Button.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					MessageUtils.show(DictionaryDetailActivity.this,
							getString(R.string.increase_font));
					return true;
				}
			});

			decreaseFontButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View view) {
					decreaseFontSize();
				}
			});

			decreaseFontButton.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					MessageUtils.show(DictionaryDetailActivity.this,
							getString(R.string.decrease_font));
					return true;
				}
			});

			// Both arrows are drawn at 40% opacity over the text.
			previousButton.setAlpha(0.4f);
			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int firstId = getSettings().getInt(
							"firstIdintDictionary",
							0);
					int currentId = getSettings().getInt(
							"currentIdIntDictionary",
							0);					
					// Steps back by exactly one id and stops at the stored first id; with first 1
					// and current 1, the click does nothing.
					if (currentId > firstId) {
						currentId--;
						getSettings().putInt("currentIdIntDictionary",
								currentId);
						loadEntry();
					}
				}
			});

			nextButton.setAlpha(0.4f);
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int lastId = getSettings().getInt(
							"lastIdintDictionary",
							0);
					int currentId = getSettings().getInt(
							"currentIdIntDictionary",
							0);						
					// Mirrors the previous button and stops at the stored last id; with last 120
					// and current 119, one click loads 120 and later clicks do nothing.
					if (currentId < lastId) {
						currentId++;
						getSettings().putInt("currentIdIntDictionary",
								currentId);
						loadEntry();
					}
				}
			});

		}
		// Runs whether or not an action bar was found.
		new AdManager(this).loadAds();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen is kept on by default; onStop clears the flag again.
		if (getSettings().getBoolean("KEEP_SCREEN_ACTIVE", true))
			DisplayUtils.keepScreenOn(this);
		// Redraws the footer from the stored id each time the screen comes back to the front.
		updatePagination();
		if (resumeIndex == resumeCount) {
			resumeIndex = 0;
		} else {
			resumeIndex++;
			resumeCount++;
		}
		
		boolean isShowNotRelevantsAds = getSettings().getBoolean("SHOW_NOT_RELEVANTS_ADS", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DisplayUtils.clearKeepScreenOn(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			scrollToTopTask = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while the stored id is 0 or less. Otherwise it fetches the entry, starts the
	 * picture load, builds "<b>id - title</b><p/>description" according to the title flags,
	 * renders it and then scrolls up and refreshes pagination.
	 */
	private void loadEntry() {
		int currentId = getSettings().getInt("currentIdIntDictionary", 0);
		if (currentId > 0) {
			final String tableName = getTableName();
			currentEntry = getDao(tableName).getById(currentId);

			String pictureUrl = currentEntry != null ? currentEntry.getPictureUrl() : null;
			if (pictureUrl != null) {
				pictureView = (ImageView) findViewById(R.id.picture);
				pictureView.setVisibility(View.VISIBLE);

                if (pictureView != null) {
					// Glide is started only for a non-empty URL.
					if (!pictureUrl.isEmpty()) {
						Glide.with(this)
								.load(pictureUrl)
								.listener(new RequestListener<Drawable>() {

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                                Target<Drawable> target, boolean isFirstResource) {
                                        // Hides the picture when the download fails, so no empty
                                        // frame stays on screen.
                                        if (pictureView != null) {
                                            pictureView.setVisibility(View.GONE);
                                        }
                                        // Returning false leaves Glide's own failure and success
                                        // handling of the target in place.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model,
                                                                   Target<Drawable> target, DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        return false;
                                    }

								}).into(pictureView);

					}
				}
            }
			if (currentEntry != null) {
				String topic = currentEntry.getTitle();
				String description = currentEntry.getDescription();
				StringBuilder builder = new StringBuilder();

				boolean showTitle = getSettings().getBoolean("showTitleInDetailbooleanDictionary", false);
				boolean showTitleNumbers = getSettings().getBoolean("showTitleNumbersbooleanDictionary", false);
				boolean replaceTitle = getSettings().getBoolean("replaceTitlebooleanDictionary", false);
				// When the title or the description is null, the text, scroll position and footer
				// all keep their previous state.
				if (topic != null && description != null) {
					String newTitle = getSettings().getString("newTitleStringDictionary", "");

					if (showTitle) {

						// Example: with showTitle and showTitleNumbers set, id 12 and title
						// "Title", the heading becomes "<b>12 - Title</b>".
						builder.append("<b>");
						if (showTitleNumbers) {
							builder.append(Integer.toString(currentId));
							builder.append(" - ");
						}

						// replaceTitle shows the configured newTitle in place of the entry's own
						// title.
						if (replaceTitle) {
							if (newTitle != null) {
								builder.append(newTitle);
								builder.append("</b>");
							}
						} else {
							builder.append(topic);
							builder.append("</b>");
						}
					}
                    if (currentEntry != null) {
                        int icon = currentEntry.isFavorite() ? R.drawable.staron : R.drawable.staroff;
                        if (favoriteButton != null) {
                            favoriteButton.setBackgroundResource(icon);
                        }
                    }
                    // The paragraph break is added even when no heading was written.
                    builder.append("<p/>");
                    builder.append(description);
					if (detailContent != null) {
						String formattedText = builder.toString();
						detailContent = (TextView) findViewById(R.id.detailContent);
						if (formattedText != null) {
							// Legacy mode renders the bold and paragraph tags added above, and any
							// markup inside the description.
							detailContent.setText(HtmlCompat.fromHtml(formattedText, HtmlCompat.FROM_HTML_MODE_LEGACY));

							// The background and font are reapplied after every entry change,
							// using the stored mode and the font settings.
							ThemeHelper.applyBackground(screenMode,						
									(LinearLayout)findViewById(R.id.detailLayout));
							FontHelper.applyFont(this, detailContent, getSettings());
						}
						if (detailContent != null) {
							// Sets the minimum height to the current line count plus two; for
							// example, 10 lines gives a minimum of 12.
							detailContent.setMinLines(detailContent
									.getLineCount() + 2);
						}
					}

					// Scrolls up after the new text is set, so each entry starts at its top.
					scrollToTop();
					updatePagination();
				}
			}
		}
	}

	private boolean shouldShowAds() {
		return getSettings().getBoolean("SHOW_ADS", true);
	}

	/**
	 * The scroll is posted to run 700 ms later rather than at once.
	 */
	private void scrollToTop() {
		ScrollView scroller = (ScrollView) findViewById(R.id.SCROLLER_ID);
		if (scrollToTopTask == null) {
			scrollToTopTask = new ScrollToTopRunnable(scroller);
		}
		if (scroller != null) {
			scroller.postDelayed(scrollToTopTask, 700);
		}
	}

	/**
	 * getTextSize is in pixels, so dividing by scaledDensity gives sp; for example, 60 px at scaled
	 * density 3 is 20 sp, which becomes 22. Growth stops at 40, the largest size reached.
	 */
	private void increaseFontSize() {
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(this);
		float fontSize = detailContent.getTextSize() / metrics.scaledDensity;

		if (fontSize + 2 <= 40) {
			float newFontSize = fontSize + 2;
			detailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSize);
			getAppSettings().putFloat("FONT_SIZE", newFontSize);
		}
	}

	/**
	 * Shrinks by 2 sp only while the size stays at least 16, the smallest size reached.
	 */
	private void decreaseFontSize() {
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(this);
		float fontSize = detailContent.getTextSize() / metrics.scaledDensity;

		if (fontSize - 2 >= 16) {
			float newFontSize = fontSize - 2;
			detailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, newFontSize);
			getAppSettings().putFloat("FONT_SIZE", newFontSize);
		}
	}

	/**
	 * An empty name is returned when no table has been configured.
	 */
	private String getTableName() {
		return getSettings().getString("tableNameStringDictionary", "");
	}

	private void initButtons() {

		shareButton = (Button) findViewById(R.id.share);
        ButtonStyler.applyColor(this, shareButton, R.color.button_color);

		dayNightButton = (Button) findViewById(R.id.day_night_mode);
		increaseFontButton = (Button) findViewById(R.id.increase_font);
		decreaseFontButton = (Button) findViewById(R.id.decrease_font);
		favoriteButton = (Button) findViewById(R.id.favorite);

        // The arrows are shown or hidden as a pair, following a preference that is off by default.
        boolean hideDirectionalArrows = getSettings().getBoolean("hideDirectionalButtonsbooleanDictionary", false);
		previousButton = (FloatingActionButton) findViewById(R.id.arrow_left);
		nextButton = (FloatingActionButton) findViewById(R.id.arrow_right);
                if(hideDirectionalArrows){
                        nextButton.setVisibility((View.GONE));
                        previousButton.setVisibility((View.GONE));
                }else{
                        nextButton.setVisibility((View.VISIBLE));
                        previousButton.setVisibility((View.VISIBLE));
                }

	}

	/**
	 * Mode 0 gives a dark gray background with white text and a moon icon, and mode 1 a white
	 * background with black text and a sun icon. Any other value only updates the stored mode and
	 * the button color.
	 */
	public void applyScreenMode(int screenMode) {
		this.screenMode = screenMode;
		LinearLayout detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
		switch (screenMode) {

		case 0:
			dayNightButton.setBackgroundResource(R.drawable.moon);
			detailContent.setBackgroundColor(Color.DKGRAY);
			detailContent.setTextColor(Color.parseColor("#FFFFFF"));
			detailLayout.setBackgroundColor(Color.DKGRAY);
			break;

		case 1:
			dayNightButton.setBackgroundResource(R.drawable.sun);
			detailContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
			detailContent.setTextColor(Color.parseColor("#000000"));
			detailLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			break;

		}		
        // The button color is reapplied after the background resource swap above, in every mode.
        ButtonStyler.applyColor(this, dayNightButton, R.color.button_color);

	}

	/**
	 * Toggles the favorite flag on currentEntry, updates the star and shows a message, then saves
	 * the flag through the DAO. It reads the id from preferences on each click, so it follows
	 * navigation.
	 */
	private class FavoriteClickListener implements Button.OnClickListener {
		private Button button;

		private FavoriteClickListener(Button button, int id) {
			this.button = button;
		}

		@Override
		public void onClick(View view) {

			if (currentEntry != null) {
				currentEntry.setFavorite(!currentEntry.isFavorite());
				int icon = currentEntry.isFavorite() ? R.drawable.staron : R.drawable.staroff;
				button.setBackgroundResource(icon);

				String message = currentEntry.isFavorite() ? getString(R.string.added_to_favorites)
						: getString(R.string.removed_from_favorites);
				MessageUtils.show(DictionaryDetailActivity.this, message);

				int currentId = getSettings().getInt("currentIdIntDictionary", 0);
				final String tableName = getTableName();
				getDao(tableName).updateFavorite(currentId,
						currentEntry.isFavorite());
			}

		}

	}

	/**
	 * super finishes the screen first, and then ActivityNavigator.open is called for
	 * DictionaryActivity with the slide animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityNavigator.open(DictionaryDetailActivity.this, DictionaryActivity.class);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null) {
			return false;
		}
		switch (item.getItemId()) {
		// When opened from favorites, Up goes to FavoritesActivity. Otherwise
		// navigateUpFromSameTask uses the parent activity declared in the manifest.
		case android.R.id.home:
			if (sourceScreen != null) {
				if (sourceScreen.equals("FAVORITES_SCREEN")) {
					NavUtils.navigateUpTo(DictionaryDetailActivity.this,
							new Intent(DictionaryDetailActivity.this,
									FavoritesActivity.class));
				} else {
					NavUtils.navigateUpFromSameTask(DictionaryDetailActivity.this);
				}
			} else {
				NavUtils.navigateUpFromSameTask(DictionaryDetailActivity.this);
			}
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Off by default. Otherwise the footer shows, for example, "5 of 120" using the preposition
	 * string, where the total is the stored last id rather than a count of entries.
	 */
	private void updatePagination() {
		final boolean showPagination = getSettings().getBoolean("showPaginationbooleanDictionary", false);
		if (!showPagination) {
			return;
		}
		final int currentId = getSettings().getInt("currentIdIntDictionary", 0);
		int total = getSettings().getInt("lastIdintDictionary", 0);
		final String pagination = currentId + " "
				+ getString(R.string.preposition_of) + " " + total;
		if (footerView != null) {
			footerView.setText(pagination);
			ThemeHelper.applyTextColor(ThemeHelper.getThemeMode(getSettings()), footerView);
		}
	}
}
