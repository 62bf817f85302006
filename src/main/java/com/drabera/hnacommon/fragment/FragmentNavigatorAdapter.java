/*
 * Callback contract giving a fragment and a tag string per index, plus how many indexes exist.
 */
package com.drabera.hnacommon.fragment;

import android.support.v4.app.Fragment;

public interface FragmentNavigatorAdapter {
    /**
     * 一直返回同一个Fragment
     */
    Fragment onCreateFragment(int index);

    String getTag(int index);

    int getCount();

}
