/*
 * Serializable pair of a star level, kept as text, and the number of comments that gave that
 * level.
 */
package com.alritro.nest.market.bean;

import java.io.Serializable;

/**
 * 应用评分统计：某一星级（level "1"~"5"）的评论数
 */
public class AppCommentLevel implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 星级 */
    private String level;
    /** 该星级的评论数 */
    private int count;

    /**
     * The level is a String, so callers compare it as text, not as a number.
     */
    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
