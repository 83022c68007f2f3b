package com.norvotia.bbc.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit.
 * Children are measured to fit their own content; the width and height of a child's layout
 * params are read as the gap after it and the gap below its line, in pixels (negative values
 * count as 0).
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Without a width limit everything goes on one line.
        int maxWidth = (widthMode == MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = (widthMode == MeasureSpec.UNSPECIFIED)
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
        }

        int[] size = flow(maxWidth, false);
        int width = size[0] + getPaddingLeft() + getPaddingRight();
        int height = size[1] + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the measured children in lines no wider than maxWidth, placing them when layout is
     * set, and returns the width and height they take.
     */
    private int[] flow(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int lineGap = 0;
        int usedWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // A child that does not fit starts a new line, unless it is the first on its line.
            if (x > 0 && x + childWidth > maxWidth) {
                y += lineHeight + lineGap;
                x = 0;
                lineHeight = 0;
                lineGap = 0;
            }

            if (layout) {
                int left = getPaddingLeft() + x;
                int top = getPaddingTop() + y;
                child.layout(left, top, left + childWidth, top + childHeight);
            }
            usedWidth = Math.max(usedWidth, x + childWidth);
            lineHeight = Math.max(lineHeight, childHeight);
            lineGap = Math.max(lineGap, verticalGap(child));
            x += childWidth + horizontalGap(child);
        }
        return new int[]{usedWidth, y + lineHeight};
    }

    private static int horizontalGap(View child) {
        LayoutParams params = child.getLayoutParams();
        return (params == null) ? 0 : Math.max(0, params.width);
    }

    private static int verticalGap(View child) {
        LayoutParams params = child.getLayoutParams();
        return (params == null) ? 0 : Math.max(0, params.height);
    }
}
