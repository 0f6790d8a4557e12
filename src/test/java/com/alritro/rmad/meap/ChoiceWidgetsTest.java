/*
 * Checks choice widgets by clicking their child views and reading back their state. It covers
 * NSMeapCusGroupBoxView in half-select, single and multiple modes, the colours
 * NSMeapCusRadioGroupView gives its chosen button, and the toggle of NSMeapSwitch. In half-select
 * mode the box's first child is the star ImageView and item i sits at child i + 1; in the other
 * modes the items start at child 0. Star looks are compared as colours of ColorDrawable resources,
 * so those drawables must be plain colours.
 */
package com.alritro.rmad.meap;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alritro.meap.widget.NSMeapCusGroupBoxView;
import com.alritro.meap.widget.NSMeapCusRadioGroupView;
import com.alritro.meap.widget.viewswitch.NSMeapSwitch;
import com.alritro.rmad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The group box (single, multiple, and select-all with its star), the radio group and the switch. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceWidgetsTest {

    /**
     * Reads a drawable resource as a ColorDrawable's colour, and throws ClassCastException for any
     * other kind of drawable.
     */
    private static int colour(Activity host, int drawable) {
        return ((ColorDrawable) host.getResources().getDrawable(drawable)).getColor();
    }

    /**
     * Collects the boxes' labels in list order, so the assertions also check the order of the
     * selection.
     */
    private static List<String> texts(List<CheckBox> boxes) {
        List<String> texts = new ArrayList<>();
        for (CheckBox box : boxes) {
            texts.add(box.getText().toString());
        }
        return texts;
    }

    @Test
    public void groupBoxSelectsAllHalfAndOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NSMeapCusGroupBoxView box = new NSMeapCusGroupBoxView(host);
        host.setContentView(box);
        box.addItem("邮件");
        box.addItem("日程");
        box.addItem("通讯录");
        // The items are added before the mode is set, and the assertions rely on the star being
        // child 0 afterwards.
        box.setCheckType(NSMeapCusGroupBoxView.HALF_SELECT_TYPE);
        ImageView star = (ImageView) box.getChildAt(0);
        assertEquals(colour(host, R.drawable.star_unchecked), ((ColorDrawable) star.getDrawable()).getColor());

        // Child 2 is the second item because the star is child 0; one of three picked gives the
        // half star.
        box.getChildAt(2).performClick();
        assertEquals(List.of("日程"), texts(box.getSelectedItems()));
        assertEquals(colour(host, R.drawable.star_checked_half), ((ColorDrawable) star.getDrawable()).getColor());
        // With some items picked, the star selects all three; with all picked, the next click on
        // it clears them all.
        star.performClick();
        assertEquals(3, box.getSelectedItems().size());
        assertTrue(((CheckBox) box.getChildAt(1)).isChecked() && ((CheckBox) box.getChildAt(3)).isChecked());
        assertEquals(colour(host, R.drawable.star_checked), ((ColorDrawable) star.getDrawable()).getColor());
        star.performClick();
        // With nothing picked, getSelectedItems returns null rather than an empty list.
        assertNull(box.getSelectedItems());
        assertFalse(((CheckBox) box.getChildAt(2)).isChecked());

        // one at a time: the star goes, a second pick clears the first
        box.setCheckType(NSMeapCusGroupBoxView.SINGLE_TYPE);
        // Three children for three items shows that the star is gone in single mode.
        assertEquals(3, box.getChildCount());
        box.getChildAt(0).performClick();
        box.getChildAt(2).performClick();
        assertFalse(((CheckBox) box.getChildAt(0)).isChecked());
        assertEquals(List.of("通讯录"), texts(box.getSelectedItems()));

        // Clicking the first item twice unchecks it and leaves only the second. The pick left over
        // from single mode is absent from the result, so the change of mode cleared it.
        box.setCheckType(NSMeapCusGroupBoxView.MULTIPLE_TYPE);
        box.getChildAt(0).performClick();
        box.getChildAt(1).performClick();
        box.getChildAt(0).performClick();
        assertEquals(List.of("日程"), texts(box.getSelectedItems()));
    }

    @Test
    public void radioGroupMarksTheTappedButtonAndSwitchToggles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(host);
        NSMeapCusRadioGroupView group = new NSMeapCusRadioGroupView(host);
        NSMeapSwitch onOff = new NSMeapSwitch(host);
        page.addView(group);
        page.addView(onOff);
        host.setContentView(page);
        // Only two texts are given, yet a third button exists and shows "undefined".
        group.setTexts(new String[]{"日", "周"});
        group.setTextColor(Color.BLACK);
        group.setSelectedTextColor(Color.WHITE);
        group.setBtnBackgroundColor(Color.LTGRAY);
        group.setSelectedBackgrondColor(Color.BLUE);
        List<Button> buttons = group.getButtons();
        assertEquals("undefined", buttons.get(2).getText().toString());

        // The tapped button takes the selected text and background colours; its background is read
        // as a ColorDrawable.
        buttons.get(1).performClick();
        assertEquals(Color.WHITE, buttons.get(1).getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) buttons.get(1).getBackground()).getColor());
        // Tapping another button moves the selection, and the earlier button goes back to the
        // normal text and background colours.
        buttons.get(0).performClick();
        assertEquals(Color.WHITE, buttons.get(0).getCurrentTextColor());
        assertEquals(Color.BLACK, buttons.get(1).getCurrentTextColor());
        assertEquals(Color.LTGRAY, ((ColorDrawable) buttons.get(1).getBackground()).getColor());

        // One click leaves the switch checked.
        onOff.performClick();
        assertTrue(onOff.isChecked());
    }
}
