/*
 * Checks the page-slot game's drag rule: a circle block dragged onto the square slot goes back to
 * its place and leaves the slot's colour, while dragged onto the circle slot it disappears and the
 * slot takes the done colour. touch() sends one event in the view's own coordinates, and drag()
 * presses, long-clicks to pick the block up, then moves and lifts at the slot. A square block
 * picked up and let go where it lies is also checked to stay visible.
 */
package com.alritro.rmad.meap;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alritro.meap.widget.pageview.NSMeapPageViewActivity;
import com.alritro.rmad.R;
import com.alritro.rmad.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The page-slot game: a block held and dragged onto the slot of its shape fills it; onto another shape it goes back. */
@RunWith(RobolectricTestRunner.class)
public class PageSlotGameTest {

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Each event is recycled once dispatched, since it is not used again.
        e.recycle();
    }

    /** Holds the block, then drags it by finger onto the slot. */
    private static void drag(View block, View slot) {
        touch(block, MotionEvent.ACTION_DOWN, 300, 300);
        // The long click must be handled, or the later moves would not be a drag of the held
        // block.
        assertTrue(block.performLongClick());
        touch(block, MotionEvent.ACTION_MOVE, 300, 300);
        // Event coordinates are in the block's own frame, so the finger moves by the gap between
        // the two views' edges: with the block's left at 100 and the slot's at 400, x becomes 300
        // + 400 - 100 = 600.
        touch(block, MotionEvent.ACTION_MOVE, 300 + slot.getLeft() - block.getLeft(), 300 + slot.getTop() - block.getTop());
        touch(block, MotionEvent.ACTION_UP, 300 + slot.getLeft() - block.getLeft(), 300 + slot.getTop() - block.getTop());
    }

    private static int colour(View v) {
        // The backgrounds are taken to be plain ColorDrawables; any other background would fail
        // this cast.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void blockFillsTheSlotOfItsShapeAndReturnsFromAnother() {
        NSMeapPageViewActivity game = Robolectric.buildActivity(NSMeapPageViewActivity.class).setup().get();
        // Layout has to run first, so getLeft and getTop below hold real positions.
        Screens.idle();
        View circle = game.findViewById(R.id.circleblock);
        View circleSlot = game.findViewById(R.id.circlewell);
        View squareSlot = game.findViewById(R.id.squarewell);
        // The empty slot's colour and the block's position are saved before any drag, to show
        // later that a wrong drop changed neither.
        int squareEmpty = colour(squareSlot);
        int left = circle.getLeft();
        int top = circle.getTop();

        drag(circle, squareSlot);
        assertEquals(View.VISIBLE, circle.getVisibility());
        assertEquals(left, circle.getLeft());
        assertEquals(top, circle.getTop());
        assertEquals(squareEmpty, colour(squareSlot));

        drag(circle, circleSlot);
        assertEquals(View.INVISIBLE, circle.getVisibility());
        assertEquals(((ColorDrawable) game.getResources().getDrawable(R.drawable.circleblockdone)).getColor(), colour(circleSlot));

        // a block held and let go where it lies stays there, its slot empty
        View square = game.findViewById(R.id.squareblock);
        touch(square, MotionEvent.ACTION_DOWN, 300, 300);
        assertTrue(square.performLongClick());
        touch(square, MotionEvent.ACTION_MOVE, 300, 300);
        touch(square, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(View.VISIBLE, square.getVisibility());
        assertEquals(squareEmpty, colour(squareSlot));
    }
}
