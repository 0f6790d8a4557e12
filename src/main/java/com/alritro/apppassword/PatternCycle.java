/*
 * Holds one circle of a pattern grid (its number, center, radius and whether a finger has passed
 * over it) and tests whether a touch point lands inside it.
 */
package com.alritro.apppassword;

/**
 * 九宫格图案中的一个圆: 序号, 圆心, 半径, 是否已被手指划过
 */
public class PatternCycle {

    private int num;
    private float ox;
    private float oy;
    private float r;
    private boolean onTouch;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public float getOx() {
        return ox;
    }

    public void setOx(float ox) {
        this.ox = ox;
    }

    public float getOy() {
        return oy;
    }

    public void setOy(float oy) {
        this.oy = oy;
    }

    public float getR() {
        return r;
    }

    public void setR(float r) {
        this.r = r;
    }

    public boolean isOnTouch() {
        return onTouch;
    }

    public void setOnTouch(boolean onTouch) {
        this.onTouch = onTouch;
    }

    /** 点 (x, y) 是否落在圆内 */
    public boolean isPointIn(int x, int y) {
        // Compares squared distance with squared radius, so no square root is needed; the edge
        // counts as inside, so with r = 10 a point 6 and 8 away gives 100 <= 100, true.
        float dx = x - ox;
        float dy = y - oy;
        return dx * dx + dy * dy <= r * r;
    }
}
