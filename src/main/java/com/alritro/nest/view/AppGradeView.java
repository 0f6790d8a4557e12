/*
 * Vertical view inflated from view_app_grade that shows how ratings are spread from five stars
 * down to one, one bar per star level. drawScore takes the counts and scales all bars against the
 * same total.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alritro.rmad.R;

/**
 * 应用评分分布控件: 5 星到 1 星各一条进度条
 */
public class AppGradeView extends LinearLayout {

	ProgressBar mProgressFive;
	ProgressBar mProgressFour;
	ProgressBar mProgressThree;
	ProgressBar mProgressTwo;
	ProgressBar mProgressOne;

	public AppGradeView(Context context) {
		super(context);
		init(context);
	}

	public AppGradeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_app_grade, this, true);
		mProgressFive = (ProgressBar) findViewById(R.id.grade_progress_five);
		mProgressFour = (ProgressBar) findViewById(R.id.grade_progress_four);
		mProgressThree = (ProgressBar) findViewById(R.id.grade_progress_three);
		mProgressTwo = (ProgressBar) findViewById(R.id.grade_progress_two);
		mProgressOne = (ProgressBar) findViewById(R.id.grade_progress_one);
	}

	/**
	 * 按各星级评分人数绘制, score[0] 为 5 星人数 ... score[4] 为 1 星人数
	 */
	public void drawScore(int[] score) {
		ProgressBar[] bars = {mProgressFive, mProgressFour, mProgressThree, mProgressTwo, mProgressOne};
		int total = 0;
		for (int s : score) {
			total += s;
		}
		for (int i = 0; i < bars.length; i++) {
			// Every bar uses the total as its maximum, so each shows its share of all ratings:
			// counts {6, 2, 1, 1, 0} fill the 5-star bar to 60%. A zero total becomes 1, so the
			// bars stay empty.
			bars[i].setMax(total > 0 ? total : 1);
			// A score array shorter than five leaves the remaining bars at 0. Extra entries add to
			// the total but get no bar.
			bars[i].setProgress(i < score.length ? score[i] : 0);
		}
	}
}
