package com.welranex.nques.user.dto.request;

/**
 * 验证 重置密码 的验证码
 */
public class VerifyPasswordResetCodeRequestParamsDto {

    private String phoneNumberOrEmailAddress;
	
	private String code;

	/**
	 * Address comes first, code second. The code is a String, so leading zeros are kept as
	 * entered, and nothing here checks it.
	 */
	public VerifyPasswordResetCodeRequestParamsDto(String phoneNumberOrEmailAddress, String code) {
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
		this.code = code;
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

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

}
