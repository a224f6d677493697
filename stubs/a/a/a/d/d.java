// Stand-in: the obfuscated name a.a.a.d.d that the project uses for the support library's
// PagerAdapter (com.android.support:viewpager, android.support.v4.view.PagerAdapter). It extends the
// real class; the pager calls the real names, which reach the short ones the project overrides.
package a.a.a.d;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class d extends PagerAdapter {

    /** getCount. */
    public abstract int a();

    /** instantiateItem. */
    public abstract Object a(View container, int position);

    /** destroyItem. */
    public abstract void a(View container, int position, Object object);

    /** isViewFromObject. */
    public abstract boolean a(View view, Object object);

    @Override
    public int getCount() {
        return a();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        return a(container, position);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        a(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return a(view, object);
    }
}
