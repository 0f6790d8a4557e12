/*
 * Turns a byte count into a short string with 1024-based units; the thresholds are 1024, 1024² and
 * 1024³.
 */
package com.alritro.nest.market.utils;

import java.text.DecimalFormat;

/**
 * 文件大小格式化显示（B、KB、MB、GB）
 */
public class FileSizeFormat {

    public static String FormetFileSize(long fileSize) {
        // "#.00" always prints two decimals, using the default locale's separator and half-even
        // rounding: 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String size;
        // Zero and negative sizes both give "0B".
        if (fileSize <= 0) {
            size = "0B";
        } else if (fileSize < 1024) {
            size = fileSize + "B";
        } else if (fileSize < 1048576) {
            size = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            size = df.format((double) fileSize / 1048576) + "MB";
        } else {
            size = df.format((double) fileSize / 1073741824) + "GB";
        }
        return size;
    }
}
