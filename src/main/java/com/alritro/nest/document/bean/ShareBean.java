/*
 * Serializable type with no fields other than its version ID.
 */
package com.alritro.nest.document.bean;

import java.io.Serializable;

/**
 * 分享项（传输列表编辑界面中按文件记录的分享页）
 */
public class ShareBean implements Serializable {

    private static final long serialVersionUID = 1L;

}
