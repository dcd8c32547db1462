// Stand-in for androidx.recyclerview.widget.GridLayoutManager: rows of spanCount equal columns, each
// row as tall as its tallest item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    /**
     * No check here: the library refuses a span count below 1, while 0 here makes measure divide
     * by zero.
     */
    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    int measure(RecyclerView parent, int widthSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int cellWidth = (width - parent.getPaddingLeft() - parent.getPaddingRight()) / spanCount;
        int height = parent.getPaddingTop() + parent.getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            child.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), heightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spanCount == spanCount - 1 || i == parent.getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        return height;
    }

    @Override
    void layout(RecyclerView parent) {
        int top = parent.getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = parent.getPaddingLeft() + (i % spanCount) * child.getMeasuredWidth();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % spanCount == spanCount - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
