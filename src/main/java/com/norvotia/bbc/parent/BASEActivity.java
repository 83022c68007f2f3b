/*
 * Adds action-bar handling on top of ADSActivity: the title is shown, and Up navigation is enabled
 * and handled with finish in any activity except TabActivity. As an observable scroll view reports
 * the end of a gesture, the action bar is hidden on upward scrolls and shown on downward ones.
 */
package com.norvotia.bbc.parent;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvotia.bbc.TabActivity;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class BASEActivity extends ADSActivity implements ObservableScrollViewCallbacks {

    public void restoreActionBar() {
        // getSupportActionBar returns null when the theme supplies no action bar, and the calls
        // below would then throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        if(!(this instanceof TabActivity)) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs each time the options menu is created, so the action bar settings are reapplied
        // then.
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home && !(this instanceof TabActivity)) {
            // The activity finishes, yet the item is still passed on, and the base class result is
            // returned.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty: only the end of a gesture affects the action bar.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        ActionBar ab = getSupportActionBar();
        // UP hides and DOWN shows the action bar; any other state leaves it as it is, and each
        // branch acts only when the visibility would actually change.
        if (scrollState == ScrollState.UP) {
            if (ab.isShowing()) {
                ab.hide();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }
    }

}
