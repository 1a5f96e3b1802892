/*
 * Tabbed reading-plan screen with a plan selection tab and a progress tab, tinted with the saved
 * theme colour after ColorUtils2.manipulateColor adjusts it. The page shown first comes from the
 * public static currentTabIndex, which is read once in onCreate. Back navigation opens the
 * dashboard with a custom animation and then finishes this screen.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.ActivityLauncher;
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

import fragment.PlanListFragment;
import fragment.PlanProgressFragment;

import br.com.peldafen.bibliasagrada.almeida.R;

public class SelectReadingPlanActivity extends BaseAppCompatActivity {

	/**
	 * Static, so a value set before this screen opens lasts for as long as the process does, until
	 * someone changes it; 0 by default, which is the selection tab.
	 */
	public static int currentTabIndex;
	private ViewPager viewPager;
	private int themeColor = 0;

	/**
	 * Parallel fragment and title lists: entry i of one belongs with entry i of the other, and
	 * positions past getCount throw IndexOutOfBoundsException.
	 */
	static class ReadingPlanPagerAdapter extends FragmentPagerAdapter {

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public ReadingPlanPagerAdapter(FragmentManager fragmentManager) {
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
		ReadingPlanPagerAdapter pagerAdapter = new ReadingPlanPagerAdapter(
				getSupportFragmentManager());
		getSPUtil().getString("userlanguage", getLocaleCode());
		// The order of the addFragment calls sets the tab indices (0 select, 1 progress), and
		// currentTabIndex refers to these positions.
		pagerAdapter.addFragment(new PlanListFragment(), getString(R.string.select));
		pagerAdapter.addFragment(new PlanProgressFragment(), getString(R.string.progress));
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
		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setBackgroundColor(themeColor);
		tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
		// setCurrentTab has no null check, so it works only after viewPager has been assigned
		// above; ViewPager clamps an index that is out of range.
		setCurrentTab(currentTabIndex);
	}

	@Override
	public void onMyBackPressed() {
		// The dashboard is started first, overridePendingTransition then applies the scale and
		// alpha animations to that switch, and finish removes this screen from the back stack.
		ActivityLauncher.callStartActivityFromOutsideOfAnActivity(this, DashboardActivity.class);
		overridePendingTransition(R.anim.anim_my_scale, R.anim.anim_my_alpha);
		finish();
	}

	public void setCurrentTab(int currentTabIndex) {
		viewPager.setCurrentItem(currentTabIndex);
	}
}
