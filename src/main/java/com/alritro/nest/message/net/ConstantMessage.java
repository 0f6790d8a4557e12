package com.alritro.nest.message.net;

/**
 * Message常量类
 */
public class ConstantMessage {

    /** 消息发送的接口 */
    public static final String INTERFACE_NAME_MESSAGE = "com.alritro.meap.api.basic.service.IMixMessageBoxerApi";

    /** 发送请求的方法 */
    public static class Method {
        /** 获取最新消息 */
        public static final String METHOD_TAKE_LASTEST_MESSAGE = "takeLastestMessage";
        /** 获取一条消息 */
        public static final String METHOD_TAKE_ONE_MESSAGE = "takeOneMessage";
        /** 获取一组消息 */
        public static final String METHOD_TAKE_MESSAGE = "takeMessage";
    }

    /** 发送请求的参数 */
    public static class ExtraKey {
        /** 消息模块 */
        public static final String KEY_MESSAGE_MODULE = "module";
        /** 消息主题 */
        public static final String KEY_MESSAGE_TOPIC = "topic";
    }

    /** 消息类型 */
    public static class Type {
        /** 文本消息 */
        public static final String TYPE_TEXT  = "text";
        /** 图文消息 */
        public static final String TYPE_LINK  = "link";
        /** 语音消息 */
        public static final String TYPE_VOICE = "voice";
        /** 视频消息 */
        public static final String TYPE_VIDEO = "video";
        /** 图片消息 */
        public static final String TYPE_IMAGE = "image";
        /** 文件消息 */
        public static final String TYPE_FILE = "file";
        /** 指令消息 */
        public static final String TYPE_CMD = "cmd";
    }
    
    /** 消息主题 */
    public static class TopicType {
        /** 系统消息 */
        public static final String TYPE_SYS_NOTICE = "N/A";
    }
    
    /** 消息模块类型 */
    public static class ModuleType {
        /** 默认模块 */
        public static final String TYPE_DEFAULT = "default";
        /** 系统消息 */
        public static final String TYPE_SYS_NOTICE = "sysNotice";
    }
}
