/*
 * Checked exception extending Exception directly. Its constructors hand a message, a cause or both
 * to the superclass unchanged, and the no-arg form leaves message and cause null.
 */
package com.alritro.meap.core.exception;

/**
 * 私钥文件无效(时间过期)异常
 */
public class NSMeapInvialdPasswordTimeOutException extends Exception {
    private static final long serialVersionUID = 1L;

    public NSMeapInvialdPasswordTimeOutException() {

    }

    public NSMeapInvialdPasswordTimeOutException(String detailMessage) {
        super(detailMessage);
    }

    public NSMeapInvialdPasswordTimeOutException(Throwable throwable) {
        super(throwable);
    }

    public NSMeapInvialdPasswordTimeOutException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
