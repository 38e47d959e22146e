/*
 * Holds the root view that Mark covers, set together with an int type; Mark reads only the root.
 */
package com.norravo.util.mark;

import android.view.ViewGroup;

/**
 * 引导层挂载的根布局
 */
public class MarkBase {
    private ViewGroup rootView;
    private int type;

    public void setRootView(ViewGroup rootView, int type) {
        this.rootView = rootView;
        this.type = type;
    }

    ViewGroup getRootView() {
        return rootView;
    }
}
