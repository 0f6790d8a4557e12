package com.alritro.nest.home.view.colortrackview;

import android.content.res.Resources;
import android.view.View;

/**
 * 统一标准接口
 */
public interface ColorUiInterface {

    /**
     * 换肤
     */
    void setTheme(Resources.Theme newTheme);

    /**
     * 返回 view
     */
    View getView();

}
