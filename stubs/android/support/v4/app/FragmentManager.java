/*
 * Stand-in for support-v4's FragmentManager: wraps the framework's fragment manager.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {

    final android.app.FragmentManager mFragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Returns the framework's FragmentTransaction, not support-v4's own transaction type.
     */
    public FragmentTransaction beginTransaction() {
        return mFragmentManager.beginTransaction();
    }

    public boolean executePendingTransactions() {
        return mFragmentManager.executePendingTransactions();
    }
}
