/*
 * Arranges child views in lines that wrap when the next child would overflow the available space,
 * in one of four directions set by the orientation attribute. onMeasure measures every visible
 * child, assigns it to a line and stores its along-line and across-line offsets and sizes in its
 * LayoutParams. alignRows then shifts children for centre or fill gravity. onLayout later turns
 * those stored values into coordinates for the chosen orientation, so offsets are only valid after
 * a measure pass and every child must carry FlowLayout.LayoutParams.
 */
package com.renrolio.android.lib.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.renrolio.android.Lookoo.R;

/**
 * Layout manager that flows its children into lines.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Per-child layout information for layouts that support margins.
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * Offset of the child along the flow direction within its line.
         */
        private int offsetX;

        /**
         * Offset of the line containing the child, across the flow direction.
         */
        private int offsetY;

        /**
         * Measured size of the child along the flow direction.
         */
        private int childWidth;

        /**
         * Measured size of the child across the flow direction.
         */
        private int childHeight;

        /**
         * Force a line break to occur before this view when true.
         */
        public boolean breakLine;

        /**
         * Reads the per-child layout_breakLine flag from XML, defaulting to false; the TypedArray
         * is recycled even if reading throws.
         */
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                breakLine = attr.getBoolean(R.styleable.FlowLayout_Layout_layout_breakLine, false);
            } finally {
                attr.recycle();
            }
        }

        /**
         * Offsets and sizes start at zero and are filled in by the parent's onMeasure; breakLine
         * stays false.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams params) {
            super(params);
        }
    }

    /**
     * Space between neighbouring children in a line.
     */
    private int horizontalSpacing;

    /**
     * Space between lines.
     */
    private int verticalSpacing;

    /**
     * Gravity used to align the children within their lines.
     *
     * @see Gravity
     */
    private int gravity;

    /**
     * Defines the direction children should be laid out.
     */
    private int orientation;

    /**
     * Without attributes, spacing, gravity and orientation all stay 0: no gaps, no alignment and a
     * left-to-right flow.
     */
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readStyledAttributes(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.readStyledAttributes(context, attrs);
    }

    /**
     * A fixed size gets an exact spec. WRAP_CONTENT, or any child of a parent that wraps on this
     * axis, gets at most the available space. MATCH_PARENT under an exactly sized parent gets
     * exactly the available space; for example, -1 with 300 available yields EXACTLY 300.
     */
    private static int getChildMeasureSpec(int dimension, int available, boolean isWrapContent) {
        return dimension >= 0 ? View.MeasureSpec.makeMeasureSpec(dimension, View.MeasureSpec.EXACTLY) : isWrapContent || dimension == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            this.horizontalSpacing = attr.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            this.verticalSpacing = attr.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
            this.gravity = attr.getInt(R.styleable.FlowLayout_gravity, 0);
            // Values follow layoutChild: 0 left to right, 1 top to bottom, 2 right to left, 3
            // bottom to top.
            this.orientation = attr.getInt(R.styleable.FlowLayout_orientation, 0);
        } finally {
            attr.recycle();
        }
    }

    /**
     * Turns the flow-relative offsets and sizes stored by onMeasure into a rectangle shifted by
     * the padding; width and height are the content area without padding.
     */
    private void layoutChild(View child, int width, int height) {
        final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
        int left;
        int top;
        int right;
        int bottom;

        switch (orientation) {
            case 1: // top to bottom
                // Vertical flows swap axes: the along-flow offset and size become vertical, and
                // the line offset becomes horizontal.
                left = layoutParams.offsetY;
                top = layoutParams.offsetX;
                right = layoutParams.offsetY + layoutParams.childHeight;
                bottom = layoutParams.offsetX + layoutParams.childWidth;
                break;
            case 2: // right to left
                // Mirrors from the right edge: with width 100, offsetX 0 and childWidth 40 the
                // child spans 60 to 100.
                left = width - layoutParams.offsetX - layoutParams.childWidth;
                top = layoutParams.offsetY;
                right = width - layoutParams.offsetX;
                bottom = layoutParams.offsetY + layoutParams.childHeight;
                break;
            case 3: // bottom to top
                left = layoutParams.offsetY;
                top = height - layoutParams.offsetX - layoutParams.childWidth;
                right = layoutParams.offsetY + layoutParams.childHeight;
                bottom = height - layoutParams.offsetX;
                break;
            default: // left to right
                left = layoutParams.offsetX;
                top = layoutParams.offsetY;
                right = layoutParams.offsetX + layoutParams.childWidth;
                bottom = layoutParams.offsetY + layoutParams.childHeight;
                break;
        }

        child.layout(left + this.getPaddingLeft(), top + this.getPaddingTop(), right + this.getPaddingLeft(), bottom + this.getPaddingTop());
    }

    /**
     * Shifts children along each line for centre or fill gravity on the flow axis, using each
     * row's recorded used length. Fill wins when both tests pass. For width 100 and a two-child
     * row using 90, fill moves the second child by 10 so it ends at 100, while centring moves both
     * by 5.
     */
    private void alignRows(ArrayList<Pair<ArrayList<LayoutParams>, Integer>> rows, int width) {
        boolean distributeSpace = false;
        boolean centerContent = false;

        if (this.isHorizontal()) {
            centerContent = (this.gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL;
            distributeSpace = (this.gravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL;
        } else {
            centerContent = (this.gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL;
            distributeSpace = (this.gravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL;
        }

        if (centerContent || distributeSpace) {
            for (Pair<ArrayList<LayoutParams>, Integer> row : rows) {

                int freeSpace = width - row.second;
                ArrayList<LayoutParams> rowContent = row.first;

                if (distributeSpace) {
                    int viewCount = rowContent.size();
                    // A single-child line has no gap to widen, so fill leaves it at the start.
                    if (viewCount > 1) {
                        // Integer division drops the remainder, so the last child can end up to
                        // viewCount - 2 pixels short of the far edge; free space 11 over three
                        // children gives spacing 5, and the last child ends 1 short.
                        int spacing = freeSpace / (viewCount - 1);
                        for (int index = 1; index < viewCount; index++) {
                            rowContent.get(index).offsetX += index * spacing;
                        }
                    }
                } else {
                    int offset = freeSpace / 2;
                    for (LayoutParams view : rowContent) {
                        view.offsetX += offset;
                    }
                }
            }
        }
    }

    /**
     * Orientations 0 and 2 flow along x; 1 and 3 flow along y.
     */
    private boolean isHorizontal() {
        return (this.orientation == 0) || (this.orientation == 2);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(this.getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return new LayoutParams(layoutParams);
    }

    /**
     * onMeasure and layoutChild cast to FlowLayout.LayoutParams, so any other params type is
     * converted through generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return this.createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return this.createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return this.createLayoutParams(layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int windowWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int windowHeight = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final int childCount = this.getChildCount();

        for (int index = 0; index < childCount; ++index) {
            View view = this.getChildAt(index);

            // Children skipped as GONE in onMeasure keep old offsets, so they are skipped here as
            // well.
            if (view.getVisibility() != View.GONE) {
                this.layoutChild(view, windowWidth, windowHeight);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // Get the available width / height minus the padding.
        final int widthSize = ((widthMode == View.MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : View.MeasureSpec.getSize(widthMeasureSpec)) - this.getPaddingLeft() - this.getPaddingRight();
        // An UNSPECIFIED mode counts as unlimited, so lines then break only where breakLine asks.
        final int heightSize = ((heightMode == View.MeasureSpec.UNSPECIFIED) ? Integer.MAX_VALUE : View.MeasureSpec.getSize(heightMeasureSpec)) - this.getPaddingTop() - this.getPaddingBottom();

        // Cache whether width or height is not fixed.
        final boolean wrapWidth = widthMode != View.MeasureSpec.EXACTLY;
        final boolean wrapHeight = heightMode != View.MeasureSpec.EXACTLY;

        // Picks the wrap flag and limit for the flow axis; the number of lines across the other
        // axis is not limited.
        boolean isWrapContent = this.isHorizontal() ? wrapWidth : wrapHeight;
        final int availableSpace = this.isHorizontal() ? widthSize : heightSize;

        // Each row pairs its children's params with the along-flow length it uses, which alignRows
        // subtracts from the target length.
        ArrayList<Pair<ArrayList<LayoutParams>, Integer>> rows = new ArrayList<>();
        ArrayList<FlowLayout.LayoutParams> rowContent = new ArrayList<>();
        final int childCount = this.getChildCount();

        int currentSpace = 0; // The current space used by the row.
        int offsetY = 0; // The offset of the current row.
        int breadth = 0; // The widest row so far.
        int height = 0; // The height of the current row.

        for (int index = 0; index < childCount; ++index) {
            View view = this.getChildAt(index);

            if (view.getVisibility() == View.GONE) {
                continue;
            }

            final LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            // Children are measured against the full content size on both axes, not against the
            // space left in the current line.
            view.measure(FlowLayout.getChildMeasureSpec(layoutParams.width, widthSize, wrapWidth), FlowLayout.getChildMeasureSpec(layoutParams.height, heightSize, wrapHeight));

            // Cache the view's size along and across the flow direction.
            int childWidth;
            int childHeight;

            if (this.isHorizontal()) {
                childWidth = view.getMeasuredWidth();
                childHeight = view.getMeasuredHeight();
            } else {
                childWidth = view.getMeasuredHeight();
                childHeight = view.getMeasuredWidth();
            }

            layoutParams.childWidth = childWidth;
            layoutParams.childHeight = childHeight;
            // currentSpace is the far edge of the last child in the line. The fit test uses that
            // edge plus the spacing and the new width.
            int space = currentSpace + this.horizontalSpacing + childWidth;
            boolean firstVisible = rows.isEmpty();

            // The first visible child always opens a line. This pushes the empty initial list into
            // rows, which alignment leaves untouched because it has no children.
            if (!firstVisible && !layoutParams.breakLine && space <= availableSpace) {
                // Continue the current line.
                layoutParams.offsetX = currentSpace + this.horizontalSpacing;
                currentSpace = space;
                height = Math.max(height, childHeight);
            } else {
                // Start a new line.
                breadth = Math.max(currentSpace, breadth);
                // Closing a line records its used length, and breadth tracks the longest line.
                // With 100 available and spacing 10, widths 40, 40 and 30 give offsets 0 and 50 on
                // the first line (used 90). 90 + 10 + 30 = 130 exceeds 100, so the 30-wide child
                // opens a second line at offset 0.
                rows.add(new Pair<ArrayList<LayoutParams>, Integer>(rowContent, currentSpace));
                rowContent = new ArrayList<>();
                // The next line starts below the previous line's tallest child plus
                // verticalSpacing; for the first child the height is still 0 and no spacing is
                // added, so the first line sits at 0.
                offsetY += height + (firstVisible ? 0 : this.verticalSpacing);
                layoutParams.offsetX = 0;
                currentSpace = childWidth;
                height = childHeight;
            }

            layoutParams.offsetY = offsetY;
            rowContent.add(layoutParams);
        }

        // The last open line is never closed inside the loop; with no visible children this is a
        // single empty row and both content sizes stay 0.
        rows.add(new Pair<ArrayList<FlowLayout.LayoutParams>, Integer>(rowContent, currentSpace));

        // Align the rows to best meet the layout gravity.
        breadth = Math.max(currentSpace, breadth);
        // The total across-flow size is the last line's offset plus its height.
        height = offsetY + height;
        // When wrapping, lines are aligned within the longest line; otherwise within the full
        // available length.
        this.alignRows(rows, isWrapContent ? breadth : availableSpace);

        // Exact axes report the spec size, since padding was subtracted above and is added back
        // here. Wrapped axes report content plus padding, with breadth and height swapped for
        // vertical flows.
        if (this.isHorizontal()) {
            this.setMeasuredDimension((!wrapWidth ? widthSize : breadth) + this.getPaddingLeft() + this.getPaddingRight(), (!wrapHeight ? heightSize : height) + this.getPaddingTop() + this.getPaddingBottom());
        } else {
            this.setMeasuredDimension((!wrapWidth ? widthSize : height) + this.getPaddingLeft() + this.getPaddingRight(), (!wrapHeight ? heightSize : breadth) + this.getPaddingTop() + this.getPaddingBottom());
        }
    }
}
