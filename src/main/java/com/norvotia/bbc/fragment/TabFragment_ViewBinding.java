/*
 * Binds and unbinds TabFragment's four view fields for ButterKnife. The constructor looks up each
 * field's view in the inflated layout by id and type, and unbind clears all four so the fragment
 * no longer holds its views.
 */
package com.norvotia.bbc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvotia.bbc.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class TabFragment_ViewBinding<T extends TabFragment> implements Unbinder {
    protected T target;

    @UiThread
    public TabFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: a missing view, or one of another type, throws with the field
        // name in the message.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ObservableListView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyView'", ProgressBar.class);
        target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
        target.floatingActionButton = Utils.findRequiredViewAsType(source, R.id.fab, "field 'floatingActionButton'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.emptyView = null;
        target.swipeRefresh = null;
        target.floatingActionButton = null;

        this.target = null;
    }
}
