package com.alritro.nest.restnetwork.model;

import com.alritro.restnetwork.BaseResponse;

/**
 *
 * 退出群
 **/
public class LeaveGroupResponse extends BaseResponse {
}
