/*
 * Declares setup calls for left and right views and a title.
 */
package com.alritro.nest.view;

public interface TitleViewCallback {

    void initLeftView();

    void initRightView(boolean isEdit);

    void setTitle(String title);
}
