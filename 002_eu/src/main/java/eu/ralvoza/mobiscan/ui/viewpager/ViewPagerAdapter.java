/*
 * Supplies the pager's pages and listens to its page changes. With one page only
 * PreparationFusionFragment is shown; with two it is followed by a BarcodeScanRepeatFragment. Page
 * count and starting page come from PrefsStore, and every page built through getItem is cached by
 * position for getCurrentFragment and getFragments. getItemPosition reports POSITION_NONE for
 * every object except the cached current page, so notifyDataSetChanged rebuilds the pages.
 */
package eu.ralvoza.mobiscan.ui.viewpager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.PrefsStore;
import eu.ralvoza.mobiscan.ui.PreparationFusionFragment;
import eu.ralvoza.mobiscan.ui.barcodescan.BarcodeScanRepeatFragment;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches created pages by position. The cache is cleared in notifyDataSetChanged(), so getCurrentFragment is null
 * until getItem recreates the page.
 */
class ViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Lets the first scroll callback replay onPageSelected for the page stored in settings, so a
     * Refreshable page shown there is refreshed once.
     */
    private boolean firstScroll = true;
    private Map<Integer, Fragment> fragments = new HashMap<>();
    private int pageCount = 1;
    private ViewPagerActivity activity;
    private PrefsStore settings;
    private int currentPage;

    public ViewPagerAdapter(ViewPagerActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        // legge numero di pagine e pagina corrente dalle impostazioni
        settings = PrefsStore.getInstance(activity);
        pageCount = settings.getMaxPage();
        currentPage = settings.getCurrentPage();
    }

    private Fragment createPageFragment() {
        // Both branches return a new BarcodeScanRepeatFragment, so the error flag does not change
        // the page type.
        boolean barcode = activity.canUseCamera();
        if (settings.isError()) {
            return new BarcodeScanRepeatFragment();
        } else {
            return new BarcodeScanRepeatFragment();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (firstScroll) {
            currentPage = settings.getCurrentPage();
            // With one page the stored index is ignored and page 0 is selected; for example,
            // stored page 1 with count 1 gives 0.
            if (getCount() > 1) {
                onPageSelected(currentPage);
            } else {
                onPageSelected(0);
            }
            firstScroll = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        Fragment fragment = getCurrentFragment();
        // A page not yet built since the cache was cleared gives null, which fails the check and
        // skips the refresh.
        if (fragment instanceof Refreshable) {
            ((Refreshable)fragment).refresh();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Example: with two pages and current page 1, the cached page-0 fragment gets
        // POSITION_NONE and the page-1 fragment gets 1.
        if (!fragments.containsValue(object) || !object.equals(fragments.get(currentPage))) {
            return POSITION_NONE;
        } else {
            return currentPage;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first makes getItemPosition answer POSITION_NONE for every page during the
        // update, so all pages are rebuilt through getItem, which refills the map.
        fragments.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment currentFragment = null;
        // In one-page mode any position gives PreparationFusionFragment; in two-page mode
        // positions above 1 throw.
        if (pageCount == 1) {
               currentFragment = new PreparationFusionFragment();
        } else {
            if (position == 0) {
                currentFragment = new PreparationFusionFragment();
            } else if (position == 1) {
                currentFragment = createPageFragment();
            } else {
                throw new UnsupportedOperationException();
            }
        }
        if (currentFragment != null) {
            fragments.put(position, currentFragment);
        }
        return currentFragment;
    }

    Fragment getCurrentFragment() {
        return fragments.get(currentPage);
    }

    public int getCurrentPage() { return currentPage; }

    public Collection<Fragment> getFragments() {
        return fragments.values();
    }

    /**
     * This only stores the value. ViewPagerActivity calls notifyDataSetChanged() after it.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
