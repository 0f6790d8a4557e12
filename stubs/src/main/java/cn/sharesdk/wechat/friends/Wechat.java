// Plain stand-in for ShareSDK's WeChat-friends platform (a vendor SDK): only the platform name that share calls pass along.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
