/*
 * Decides per page type whether the watermark view should be shown, and if so fills in its text
 * after the first layout pass that gives the view a nonzero size. The show/hide flags and the
 * final text format come from the like-named class in com.alritro.util. The text is built from the
 * current user's name, first position and department, and first company name. If that text comes
 * out empty, the view is hidden again. No state is kept between calls.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alritro.model.UserDeparment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.view.WatermarkView;

/**
 * 水印工具类
 *
 */
public final class WatermarkUtility {

    /**
     * 水印展示的页面
     */
    public enum PAGE_TYPE {
        CHAT, FILE, CONTACT
    }

    /**
     * 绘制水印
     *
     * @param view
     *            水印控件
     * @param pageType
     *            水印控件所在页面类型
     */
    public static void drawWatermark(final WatermarkView view, PAGE_TYPE pageType) {
        // True only when the page type's own flag is off; each of the three page types is checked
        // against its own flag.
        boolean hideWatermark = (pageType == PAGE_TYPE.CHAT && !showInChat())
                || (pageType == PAGE_TYPE.FILE && !showInFile())
                || (pageType == PAGE_TYPE.CONTACT && !showInContact());
        // When hidden, the view's visibility is left untouched, so it keeps whatever the layout
        // gave it.
        if (!hideWatermark) {
            // 控件将在下次绘制的时候回调
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout can fire before the view has a size; returning here keeps the
                    // listener registered for a later pass.
                    if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                        return;
                    }
                    // The listener is removed before drawing so that draw runs once per
                    // drawWatermark call and not on every layout.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    draw(view);
                }
            });
            view.setVisibility(View.VISIBLE);
        }

    }

    private static boolean showInChat() {
        return com.alritro.util.WatermarkUtility.showInChat();
    }

    private static boolean showInFile() {
        return com.alritro.util.WatermarkUtility.showInFile();
    }

    private static boolean showInContact() {
        return com.alritro.util.WatermarkUtility.showInContact();
    }

    private static void draw(WatermarkView view) {
        Context context = view.getContext();
        NSIMService nsimService = NSIMService.getInstance(context);
        String name = nsimService.getUserName();
        String nid = nsimService.getNid();
        // Takes the first entry of the company list; this lookup sits outside the try block below.
        String companyName = nsimService.getCompanyInfo().get(0).getCompanyName();

        String position = null;
        String departmentName = null;
        // If the department lookup fails or the list is empty, position and departmentName stay
        // null and are passed to getText as null.
        try {
            UserDeparment deparment = UserDepartmentDao.getDepartmentListByUserId(context, nid).get(0);
            position = deparment.getPositionName();
            departmentName = deparment.getDeptName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String text = com.alritro.util.WatermarkUtility.getText(name, position, departmentName, companyName);
        // Covers both a null and an empty result.
        if (TextUtils.isEmpty(text)) {
            // 隐藏水印
            view.setVisibility(View.GONE);
            return;
        }
        view.setWatermarkText(text);
    }

}
