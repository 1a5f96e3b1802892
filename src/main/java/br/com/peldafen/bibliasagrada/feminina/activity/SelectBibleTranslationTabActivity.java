/*
 * Shows two tabs, all translations and downloaded translations, in a ViewPager linked to a
 * TabLayout. onCreate fills the pager through setupViewPager, binds the tabs to it, tints them
 * with the primary color scaled by 0.6 and opens the tab whose index is held in selectedTab. Back
 * runs the default handling and then opens the dashboard.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.fragment.AllTranslationsFragment;
import br.com.peldafen.bibliasagrada.feminina.fragment.DownloadedTranslationsFragment;
import br.com.apps.utils.ActivityNavigator;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.PreferenceStore;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectBibleTranslationTabActivity extends BaseActivity2 {

    /**
     * Read only once, in onCreate. Changing it later does not move the pager; selectTab does that.
     * Index 0 is the all-translations tab.
     */
    public int selectedTab = 0;
    private ViewPager viewPager;
    private PreferenceStore preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);

        int theme = getPrimaryColor();

        theme = ColorUtils.scaleColor(theme, 0.6f);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setupViewPager(viewPager);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);

        // Runs after the adapter is set, so the tab labels come from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);

        tabs.setBackgroundColor(theme);

        tabs.setSelectedTabIndicatorColor(Color.WHITE);

        // Must follow setupViewPager, because the pager has no pages before its adapter is set.
        selectTab(selectedTab);
    }

    private void setupViewPager(ViewPager viewPager) {

        TitledFragmentAdapter adapter = new TitledFragmentAdapter(
                getSupportFragmentManager());

        AllTranslationsFragment f1
                = new AllTranslationsFragment();

        // The order of addFragment calls fixes the tab positions: 0 is all translations, 1 is
        // downloaded.
        adapter.addFragment(f1, getString(R.string.all_translations));

        DownloadedTranslationsFragment f2
                = new DownloadedTranslationsFragment();

        adapter.addFragment(f2, getString(R.string.downloaded_translations));

        viewPager.setAdapter(adapter);

    }

    public void selectTab(int pos) {

        viewPager.setCurrentItem(pos);

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        ActivityNavigator.goTo(this, DashboardActivity.class);

    }

    /**
     * Keeps fragments and titles in parallel lists, so index i of one matches index i of the
     * other. All pages must be added before the adapter is given to the pager. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
     */
    static class TitledFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TitledFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside the added pages throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
