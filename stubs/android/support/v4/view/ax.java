// Stand-in for the support library's page change listener under its shrunk name: a ViewPager.OnPageChangeListener whose
// short-named callbacks and full-named ones lead to each other, so a listener implements either whole set.
package android.support.v4.view;

public interface ax extends ViewPager.OnPageChangeListener {
    default void a(int position) {
        onPageSelected(position);
    }

    default void a(int position, float positionOffset, int positionOffsetPixels) {
        onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    default void b(int state) {
        onPageScrollStateChanged(state);
    }

    @Override
    default void onPageSelected(int position) {
        a(position);
    }

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
