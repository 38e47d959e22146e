package com.norravo.yunxinet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * One page per question. getItem hands back the list's own fragment, the one shown on that page;
 * each fragment has its own item id, so a new paper never reuses the pages of the last one.
 */
public class QuesItemAdapter extends SectionsPagerAdapter {

    public QuesItemAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
