package com.alritro.nest.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * UIL 图片下载实现: 文件中心的图片地址本身带有 token, 连接超时 10 秒, 读取超时 30 秒
 */
public class AuthImageDownloader extends BaseImageDownloader {

	public AuthImageDownloader(Context context) {
		super(context, 10 * 1000, 30 * 1000);
	}
}
