// Stand-in for the support library's pager adapter under its shrunk name: a PagerAdapter whose callbacks take the short names.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class w extends PagerAdapter {
    /** The page count. */
    public abstract int b();

    /** Whether the page view shows the page object. */
    public abstract boolean a(View view, Object object);

    /** Builds the page at this position into the container and returns its page object. */
    public Object a(ViewGroup container, int position) {
        throw new UnsupportedOperationException("a(ViewGroup, int) not overridden");
    }

    /** Takes the page object's view out of the container. */
    public void a(ViewGroup container, Object object) {
        throw new UnsupportedOperationException("a(ViewGroup, Object) not overridden");
    }

    /** The position of every page object once the data changed: POSITION_UNCHANGED, or POSITION_NONE to rebuild it. */
    public int c() {
        return POSITION_UNCHANGED;
    }

    /** Tells the pager that the pages changed. */
    public final void d() {
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return b();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        a(container, object);
    }

    @Override
    public final int getItemPosition(Object object) {
        return c();
    }
}
