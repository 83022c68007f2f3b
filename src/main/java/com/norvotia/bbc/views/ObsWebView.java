package com.norvotia.bbc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

/**
 * An ObservableWebView that also reports each scroll step to one plain listener. The library's
 * callbacks drive the action bar, and this listener lets the reader hide and show its FAB.
 */
public class ObsWebView extends ObservableWebView {

    private OnScrollChangeListener onScrollChangeListener;

    public ObsWebView(Context context) {
        super(context);
    }

    public ObsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads View's own setter, which needs API 23 and passes a plain View.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super feeds the library's scroll callbacks first.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * Gets the new and the old scroll position: scrollX, scrollY, oldScrollX, oldScrollY.
     */
    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
