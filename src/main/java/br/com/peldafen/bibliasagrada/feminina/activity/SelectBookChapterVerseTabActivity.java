/*
 * Shows three tabs for choosing a book, a chapter and a verse in a ViewPager linked to a
 * TabLayout. The tab titles are localized to the language saved in the settings store, not the
 * device locale. selectedTab is static, so whatever value it holds when onCreate runs picks the
 * starting tab, and that value survives across instances for the life of the process.
 */
package br.com.peldafen.bibliasagrada.feminina.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.peldafen.bibliasagrada.feminina.R;
import br.com.peldafen.bibliasagrada.feminina.fragment.VerseFragment;
import br.com.apps.utils.ColorUtils;
import br.com.apps.utils.LocaleSwitcher;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SelectBookChapterVerseTabActivity extends BaseActivity2 {

    private int tabColor = 0;
    /**
     * Static, so any code can set it before this activity is created to choose the opening tab: 0
     * is book, 1 is chapter, 2 is verse.
     */
    public static int selectedTab;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);

        // The primary color scaled by 0.6 becomes the tab bar background.
        tabColor = getPrimaryColor();

        tabColor = ColorUtils.scaleColor(tabColor, 0.6f);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        setupViewPager(viewPager);

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);

        tabs.setupWithViewPager(viewPager);

        tabs.setBackgroundColor(tabColor);

        tabs.setSelectedTabIndicatorColor(Color.WHITE);

        // Must follow setupViewPager, because the pager has no pages until its adapter is set.
        selectTab(selectedTab);

    }

    private void setupViewPager(ViewPager viewPager) {

        TitledFragmentAdapter adapter = new TitledFragmentAdapter(
                getSupportFragmentManager());

        // Uses the "userlanguage" setting, falling back to getDefaultLanguage(), so the titles
        // follow the app's chosen language.
        String languageToLoad  = getSettingsStore().getString("userlanguage", getDefaultLanguage());

        BookSelectionFragment f1
                = new BookSelectionFragment();

        adapter.addFragment(f1, LocaleSwitcher.getLocalizedString(this, R.string.book, languageToLoad));

        // The order of addFragment calls fixes the tab positions that selectedTab refers to.
        ChapterSelectionFragment f2 = new ChapterSelectionFragment();

        adapter.addFragment(f2, LocaleSwitcher.getLocalizedString(this, R.string.chapter_upper_case, languageToLoad));

        VerseFragment f3
                = new VerseFragment();

        adapter.addFragment(f3, LocaleSwitcher.getLocalizedString(SelectBookChapterVerseTabActivity.this, R.string.verse, languageToLoad));

        viewPager.setAdapter(adapter);

    }

    public void selectTab(int pos) {

        viewPager.setCurrentItem(pos);

    }

    /**
     * Holds fragments and titles in parallel lists, so a page's title is at the same index as its
     * fragment. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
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
            // A position beyond the three added pages throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
