/*
 * Collects the messages of one validation run and filters out the failing ones; an empty list
 * counts as valid.
 */
package com.alritro.meap.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次校验的全部结果
 */
public class NSMeapValidationMessageWrapper {

	private List<NSMeapValidationMessage> msgList = new ArrayList<NSMeapValidationMessage>();

	public List<NSMeapValidationMessage> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<NSMeapValidationMessage> msgList) {
		// null is replaced by an empty list, so the filtering loop never meets a null list.
		this.msgList = msgList == null ? new ArrayList<NSMeapValidationMessage>() : msgList;
	}

	/** 没有未通过的校验 */
	public boolean isValid() {
		return getInvalidMessages().isEmpty();
	}

	/** 未通过的校验信息 */
	public List<NSMeapValidationMessage> getInvalidMessages() {
		// Builds a new list on each call; changes to it do not affect msgList.
		List<NSMeapValidationMessage> list = new ArrayList<NSMeapValidationMessage>();
		for (NSMeapValidationMessage message : msgList) {
			if (!message.isValid()) {
				list.add(message);
			}
		}
		return list;
	}
}
