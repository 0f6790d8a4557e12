/*
 * Serializable holder for one int, a maximum selection count, which stays zero until
 * setMaxSelectNum is called.
 */
package com.alritro.nest.light.inputbean;

import java.io.Serializable;

public class SelectDepartmentBean implements Serializable {
    private int maxSelectNum;

    public int getMaxSelectNum() {
        return maxSelectNum;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }
}
