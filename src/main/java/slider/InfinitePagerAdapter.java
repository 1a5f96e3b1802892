/*
 * Wraps a pager adapter so a ViewPager seems to scroll without end: it reports a large multiple of
 * the wrapped page count and maps each virtual position back to a real one by taking the
 * remainder. Creating, destroying and titling pages go through that mapping. Update, state and
 * observer calls pass straight to the wrapped adapter. getInfinitePosition supplies a starting
 * position far from both ends, so the user can swipe either way.
 */
package slider;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Supplies the real pages; nearly every call here is forwarded to it.
     */
    private SliderViewAdapter wrapped;

    public InfinitePagerAdapter(SliderViewAdapter adapter) {
        this.wrapped = adapter;
    }

    @Override
    public int getCount() {

        // No pages, or a failing wrapped adapter, gives a count of 0; with 3 real pages the count
        // is 3 * 32400 = 97200.
        if (this.getRealCount() < 1) {
            return 0;
        }
        // a large multiple of the real count so the pager can scroll almost endlessly
        return this.getRealCount() * 32400;
    }

    public int getRealCount() {
        // Any exception from the wrapped adapter, including the one raised when none was given, is
        // treated as zero pages.
        try {
            return this.getWrappedAdapter().getCount();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * @return The {@link SliderViewAdapter} that this
     * {@link InfinitePagerAdapter} is wrapping.
     */
    public PagerAdapter getWrappedAdapter() {
        return this.wrapped;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        this.wrapped.startUpdate(container);
    }

    /**
     * Returns the position in the wrapped {@link SliderViewAdapter} from the
     * {@link InfinitePagerAdapter}'s position.
     */
    public int getRealPosition(int position) {
        if (this.getRealCount() > 0) {
            // For example, with 3 real pages virtual position 7 maps to 7 % 3 = 1.
            return position % this.getRealCount();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no real pages, position 0 is passed through instead of a mapped one.
        if (getRealCount() < 1) {
            return wrapped.instantiateItem(container, 0);
        } else {
            return wrapped.instantiateItem(container, this.getRealPosition(position));
        }

    }

    /**
     * Returns the position that the {@link InfinitePagerAdapter} should be
     * set to for the given wrapped {@link SliderViewAdapter} position. The position is
     * shifted by a large offset so that the user can scroll in both directions.
     */
    public int getInfinitePosition(int realPosition) {
        int lastIndex = getRealCount() - 1;
        // The offset is the real count times 16200, the middle of the count: with one real page
        // position 0 becomes 16200, the middle of a count of 32400.
        return realPosition + (lastIndex + 1) * 16200;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Mirrors instantiateItem, so a page is destroyed at the same real position it was created
        // at.
        if (getRealCount() < 1) {
            wrapped.destroyItem(container, 0, object);
        } else {
            wrapped.destroyItem(container, this.getRealPosition(position), object);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        this.wrapped.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return this.wrapped.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.wrapped.getPageTitle(this.getRealPosition(position));
    }

    @Override
    public float getPageWidth(int position) {
        return this.wrapped.getPageWidth(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return this.wrapped.isViewFromObject(view, object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        this.wrapped.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return this.wrapped.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.wrapped.unregisterDataSetObserver(observer);
    }
}
