package eu.ralvoza.mobiscan.ui.viewpager;

/**
 * The adapter calls refresh() on a created page that implements this whenever onPageSelected(position) selects
 * it.
 */
public interface Refreshable {
    void refresh();
}
