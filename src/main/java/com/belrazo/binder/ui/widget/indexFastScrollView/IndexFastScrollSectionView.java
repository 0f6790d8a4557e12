/*
 * A thin View that draws a SectionIndexer's labels evenly down its height. On touch, it maps the
 * touch height to a section and scrolls a ListView there. The indexer (setAdapter) and the list
 * (setListview) are set separately: drawing needs only the indexer, while touch needs both.
 */
package com.belrazo.binder.ui.widget.indexFastScrollView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter strip beside a list: draws the adapter's sections from top to bottom, and a touch on
 * a letter scrolls the list to the first entry of that section.
 */
public class IndexFastScrollSectionView extends View {

    private ListView listView;
    private SectionIndexer indexer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexFastScrollSectionView(Context context) {
        this(context, null);
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, so the labels follow the user's font-size setting.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListview(ListView listView) {
        this.listView = listView;
    }

    public void setAdapter(SectionIndexer indexer) {
        this.indexer = indexer;
        invalidate();
    }

    private Object[] sections() {
        Object[] sections = indexer == null ? null : indexer.getSections();
        // A missing indexer or null sections count as no sections, so both drawing and touch stop
        // early.
        return sections == null ? new Object[0] : sections;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Object[] sections = sections();
        if (sections.length == 0) {
            return;
        }
        // Each section gets an equal slice of the view height.
        float cell = (float) getHeight() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            // Each label is centred horizontally, with its baseline a quarter cell above the
            // bottom of its slot. For example, a height of 260 with 26 sections gives 10 px cells
            // and a first baseline at 7.5.
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Object[] sections = sections();
        // Returning false lets the touch pass on when nothing can be scrolled. A zero height is
        // rejected before it would be divided by.
        if (sections.length == 0 || listView == null || getHeight() == 0) {
            return false;
        }
        // Scales y to a section index. For example, y=95 on a height of 260 with 26 sections gives
        // 9. A drag above or below the view gives an index out of range, which is clamped on the
        // next line.
        int section = (int) (event.getY() / getHeight() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // The ListView's positions count its header views, while the indexer's position does not,
        // so the header count is added.
        listView.setSelection(indexer.getPositionForSection(section) + listView.getHeaderViewsCount());
        return true;
    }
}
