/*
 * Picker parameters holding a compression value and a maximum selection count; unlike its sibling
 * beans it is not Serializable.
 */
package com.alritro.nest.light.inputbean;

/**
 * 相册接口参数
 */
public class ImagePickerBean {
	 private float compression=1.0f; // 图片压缩质量 默认不压缩

	 /** 最大选择图片数量*/
	 private int maxCount;

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public float getCompression() {
		return compression;
	}

	/**
	 * No range check is applied, so the value is kept as given.
	 */
	public void setCompression(float compression) {
		this.compression = compression;
	}

}
