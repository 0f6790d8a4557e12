package com.alritro.nest.restnetwork.model;

import com.alritro.restnetwork.BaseResponse;

/**
 * 转移群管理员
 *
 **/

public class MoveGroupAdminResponse extends BaseResponse {
}
