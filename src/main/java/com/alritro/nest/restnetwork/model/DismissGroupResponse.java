package com.alritro.nest.restnetwork.model;

import com.alritro.restnetwork.BaseResponse;

/**
 *
 * 解散群组
 **/
public class DismissGroupResponse extends BaseResponse {
}
