package com.alritro.nest.restnetwork.model;

import com.alritro.restnetwork.BaseResponse;

/**
 * 移除群成员
 *
 **/

public class RemoveGroupMemberResponse extends BaseResponse {
}
