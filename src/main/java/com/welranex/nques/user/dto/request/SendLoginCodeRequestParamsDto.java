/*
 * Carries one phone number or email address, set through the constructor or setter and returned
 * unchanged. Nothing in it validates, trims or tells which of the two kinds the value is.
 */
package com.welranex.nques.user.dto.request;

/**
 * 跳转到 短信验证码页面的参数信息
 */
public class SendLoginCodeRequestParamsDto {
	
	/**
	 * Null is accepted by both the constructor and the setter.
	 */
	private String phoneNumberOrEmailAddress;

	public SendLoginCodeRequestParamsDto(String phoneNumberOrEmailAddress) {
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
	}

	/**
	 * @return the phoneNumberOrEmailAddress
	 */
	public String getPhoneNumberOrEmailAddress() {
		return phoneNumberOrEmailAddress;
	}

	/**
	 * @param phoneNumberOrEmailAddress the phoneNumberOrEmailAddress to set
	 */
	public void setPhoneNumberOrEmailAddress(String phoneNumberOrEmailAddress) {
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
	}

}
