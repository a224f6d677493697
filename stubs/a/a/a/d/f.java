// Stand-in: the obfuscated name a.a.a.d.f that the project uses for the support library's
// ViewPager (com.android.support:viewpager, android.support.v4.view.ViewPager). It extends the real
// class and maps the members the project calls or overrides under their short names.
package a.a.a.d;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class f extends ViewPager {

    public f(Context context) {
        super(context);
    }

    /** addOnPageChangeListener. */
    public void a(j listener) {
        addOnPageChangeListener(listener);
    }

    /** ViewPager.OnPageChangeListener: the pager calls the real names, which reach the short ones. */
    public interface j extends ViewPager.OnPageChangeListener {
        /** onPageSelected. */
        void a(int position);

        /** onPageScrolled. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** onPageScrollStateChanged. */
        void b(int state);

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
}
