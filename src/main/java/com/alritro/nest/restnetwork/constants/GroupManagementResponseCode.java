package com.alritro.nest.restnetwork.constants;

/**
 * 群组管理
 **/
public interface GroupManagementResponseCode {
    // 用户不是群管理员
    int USER_NOT_ADMIN = 8001;

    // 群ID为空
    int GROUP_ID_EMPTY = 8002;

    // 用户不存在聊天中
    int USER_NOT_IN_CHAT = 8004;

    // 摩客接口调用失败
    int BELRAZO_API_CALL_FAILED = 8006;

    // 没有权限
    int NOT_AUTHORIZED = 8007;

    // ssoTicket为空
    int SSO_TICKET_NULL = 1013;

    // 用户未登陆或登陆过期
    int USER_NOT_LOGIN_OR_EXPIRED = 1019;

    // 摩客token为空
    int BELRAZO_ACCESS_TOKEN_EMPTY = 8010;

    // 转移的用户不是群成员
    int MOVE_USER_NOT_EXIST = 8017;

    // 群管理员不能退出群
    int GROUP_ADMIN_CANNOT_LEAVE = 8018;

    // 用户id为空
    int USER_ID_EMPTY= 8019;
}
