/*
 * Hosts a swipeable three-tab screen for finding a passage: a search tab, a chapter tab and a
 * verse tab. The tab titles are looked up in the language the user chose. The tab strip gets the
 * saved theme colour after ColorUtils2.manipulateColor adjusts it. The page shown first comes from
 * the "current_tab_index" preference. onDestroy detaches the strip and the adapter and nulls both
 * fields, which is why setCurrentTab checks viewPager for null.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ResourceUtils;
import app.util.ColorUtils2;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.bible.select.VerseSearchFragment;
import app.bible.select.ChapterSelectFragment;
import app.bible.select.VerseSelectFragment;

import br.com.peldafen.bibliasagrada.almeida.R;

public class SelectBookChapterVerseTabActivity extends BaseAppCompatActivity {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private int themeColor = 0;

	/**
	 * Keeps fragments and titles in two parallel lists, so entry i of one belongs with entry i of
	 * the other; addFragment is the only way they grow, and a position past getCount makes getItem
	 * or getPageTitle throw IndexOutOfBoundsException.
	 */
	public static class TabPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fragmentManager) {
			// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is brought to the
			// resumed state; the other pages stay started.
			super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}
	}

	private void setupPager(ViewPager viewPager) {
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		// Uses the stored "userlanguage" when present and otherwise getLocaleCode(); each title is
		// then resolved for that language by ResourceUtils.
		String language = getSPUtil().getString("userlanguage", getLocaleCode());
		// The order of the addFragment calls sets the tab indices (0 search, 1 chapter, 2 verse),
		// and the saved "current_tab_index" refers to these positions.
		pagerAdapter.addFragment(new VerseSearchFragment(), ResourceUtils.getStringFromResourceName(this, R.string._find, language));
		pagerAdapter.addFragment(new ChapterSelectFragment(), ResourceUtils.getStringFromResourceName(this, R.string.article_tab_title, language));
		pagerAdapter.addFragment(new VerseSelectFragment(), ResourceUtils.getStringFromResourceName(this, R.string.verse_selection_tab_title, language));
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_tab_layout_scrollable);
		themeColor = getSavedThemeColor();
		themeColor = ColorUtils2.manipulateColor(themeColor, 0.6f);
		viewPager = findViewById(R.id.viewpager);
		setupPager(viewPager);
		tabLayout = findViewById(R.id.tabs);
		// Runs after setupPager so the tabs are built from an adapter that already exists and take
		// their labels from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(themeColor);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		// ViewPager clamps an out-of-range index into 0..count-1, so a stale stored value still
		// opens a valid tab.
		setCurrentTab(getSPUtil().getInt("current_tab_index", 0));
	}

	@Override
	protected void onDestroy() {
		if (tabLayout != null) {
			// Detaches the tab strip before the adapter is removed so it stops following a pager
			// whose adapter is being cleared.
			tabLayout.setupWithViewPager(null);
			tabLayout = null;
		}
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}
		super.onDestroy();
	}

	public void setCurrentTab(int currentTabIndex) {
		if (viewPager != null) {
			viewPager.setCurrentItem(currentTabIndex);
		}
	}
}
