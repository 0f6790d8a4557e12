/*
 * Copies and reads plain text through the system ClipboardManager, trimming surrounding whitespace
 * in both directions.
 */
package com.alritro.nest.utils;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板工具类
 * 
 */
public class ClipBoardUtil {

    /**
     * 复制内容
     * @param context context
     * @param content 内容
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void copy(Context context, String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // content must be non-null because trim is called on it; "  a b " is stored as "a b".
        cmb.setText(content.trim());

    }

    /**
     * 粘贴
     * @param context context
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static String paste(Context context) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        // An empty clipboard yields "" rather than null.
        return text == null ? "" : text.toString().trim();
    }

}
