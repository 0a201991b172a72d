/*
 * Stand-in for support-v4's FragmentPagerAdapter. Each page's fragment is added once to the
 * pager's container through the given fragment manager, under a tag made of the container id and
 * the position, so that instantiateItem finds the page that exists; the current page is shown and
 * the others hidden.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    private final android.app.FragmentManager mFragmentManager;

    public FragmentPagerAdapter(android.app.FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        String tag = makeFragmentName(container.getId(), position);
        android.app.Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            // Commits at once; the support library batches until finishUpdate.
            mFragmentManager.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        android.app.FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            android.app.Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(container.getId(), i));
            if (fragment == object) {
                // Show and hide stand in for the library's user-visible hint.
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
