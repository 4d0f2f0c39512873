package com.syledor.tapatalklonghair.bean;

/**
 * A private message of a box: who sent it, to whom, its subject, text and read state.
 */
public class PrivateMessage extends BaseBean {
	private String msgId;
	private String msgFrom;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgFrom(String msgFrom) {
		this.msgFrom = msgFrom;
	}
}
