package com.welranex.nques.user.dto.request;

/**
 * 重置密码
 */
public class ResetPasswordRequestParamsDto {

	private String phoneNumberOrEmailAddress;
	
	private String captchaCode;
	
	private String password;

	/**
	 * Constructor order is address, password, captcha code, which differs from the field order.
	 * Both of the last two are String, so swapping them at a call site still compiles.
	 */
	public ResetPasswordRequestParamsDto(String phoneNumberOrEmailAddress, String password, String captchaCode) {
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
		this.captchaCode = captchaCode;
		this.password = password;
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
	 * @return the captchaCode
	 */
	public String getResetToken() {
		return captchaCode;
	}

	/**
	 * @param captchaCode the captchaCode to set
	 */
	public void setResetToken(String captchaCode) {
		this.captchaCode = captchaCode;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
