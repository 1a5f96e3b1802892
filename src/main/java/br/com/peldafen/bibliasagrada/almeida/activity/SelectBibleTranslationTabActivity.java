/*
 * Hosts a two-tab ViewPager for choosing a Bible translation, with a complete list and an offline
 * list, and remembers the last tab across visits. onCreate opens a private preference file, builds
 * the pager adapter, links the tabs and selects the stored index. setCurrentTab and onPause write
 * the index back, and onDestroy unlinks the tabs and the pager.
 */
package br.com.peldafen.bibliasagrada.almeida.activity;

import app.util.PreferenceStore;
import app.util.ActivityLauncher;
import app.util.ColorUtils2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import br.com.peldafen.bibliasagrada.almeida.R;

import java.util.ArrayList;
import java.util.List;

import app.bible.select.TranslationListFragment;
import app.bible.select.TranslationListFragment2;

public class SelectBibleTranslationTabActivity extends BaseAppCompatActivity {
    private PreferenceStore helper;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Must be opened before getCurrentTabIndex runs, because that read has no null check.
     */
    private SharedPreferences preferences;

    @Override
    public void onMyBackPressed() {
        ActivityLauncher.callActivity(this, DashboardActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_layout_select_bible_translation0);
        preferences = getSharedPreferences("bible_translation_prefs", Context.MODE_PRIVATE);
        // create a slightly darker color instead of the primary color.
        int darkerColor = ColorUtils2.manipulateColor(getSavedThemeColor(), 0.6f);
        // create view pager
        viewPager = findViewById(R.id.view_pager_select_bible_translation);
        // The adapter must be set before setCurrentTab, whose bounds check calls
        // getAdapter().getCount().
        setupTabs(viewPager);

        tabLayout = findViewById(R.id.tabs_select_bible_translation);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip uses the theme color passed through manipulateColor with 0.6f, with a
        // white indicator.
        tabLayout.setBackgroundColor(darkerColor);
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // restore the last selected tab
        int currentTabIndex = getCurrentTabIndex();
        // Restoring the tab also writes the same index back to preferences.
        setCurrentTab(currentTabIndex);
    }

    private void setupTabs(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TranslationListFragment(), getString(R.string.complete_list_of_bible_translations));
        adapter.addFragment(new TranslationListFragment2(), getString(R.string.offline_versions));
        viewPager.setAdapter(adapter);
    }

    private int getCurrentTabIndex() {
        // Defaults to 0, the first tab, when nothing is stored.
        return preferences.getInt("current_tab_index", 0); // Return the current tab index, default to 0
    }

    private void saveCurrentTabIndex(int tabIndex) {
        // Skips the write once onDestroy has nulled the preferences.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("current_tab_index", tabIndex);
            editor.apply();
        }
    }

    public void setCurrentTab(int index) {
        // Out-of-range values are ignored. With two tabs only 0 and 1 are applied, so a stored 2
        // leaves the pager on its first page.
        if (viewPager != null && index >= 0 && index < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(index);
            saveCurrentTabIndex(index);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the tab the user swiped to, because swipes do not go through setCurrentTab.
        if (viewPager != null) {
            int currentTabIndex = viewPager.getCurrentItem();
            saveCurrentTabIndex(currentTabIndex);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the links between tabs, pager and adapter before super.onDestroy, then drops the
        // fields.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(null);
            tabLayout = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        preferences = null;
        helper = null;
        super.onDestroy();
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept at the same length by addFragment; index i holds both page i's
         * fragment and its title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            // With this behavior only the visible fragment reaches the resumed state; the others
            // stop at started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in setupTabs, not a new one.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
