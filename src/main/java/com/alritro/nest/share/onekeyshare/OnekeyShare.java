/*
 * Collects share options through setters, but show ignores all of them and only displays a short
 * toast with the share_unavailable string.
 */
package com.alritro.nest.share.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import com.alritro.rmad.R;

/**
 * 一键分享入口. 本构建不含第三方分享 SDK, 因此 show 只提示分享平台不可用
 */
public class OnekeyShare {

	/** 是否直接分享(不显示编辑页) */
	private boolean silent;
	/** 指定的分享平台名称 */
	private String platform;
	/**
	 * Stays CLASSIC until setTheme is called.
	 */
	private OnekeyShareTheme theme = OnekeyShareTheme.CLASSIC;
	/** 是否以对话框形式显示编辑页 */
	private boolean dialogMode;

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
		this.theme = theme;
	}

	/**
	 * Takes no argument, so once called, dialog mode stays on for this instance.
	 */
	public void setDialogMode() {
		this.dialogMode = true;
	}

	public void show(Context context) {
		Toast.makeText(context, context.getString(R.string.share_unavailable), Toast.LENGTH_SHORT).show();
	}
}
