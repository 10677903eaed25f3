package com.welranex.nques.user.dto.request;

/**
 * 注册第三个页面的参数
 */
public class RegisterStep3RequestParamsDto {
	
	private String passwordPlain;

	private String captchaCode;

	/**
	 * The password comes first and the captcha code second. Both are stored unchanged, so the
	 * password stays in plain text in this object.
	 */
	public RegisterStep3RequestParamsDto(String passwordPlain, String captchaCode) {
		this.passwordPlain = passwordPlain;
		this.captchaCode = captchaCode;
	}

	/**
	 * @return the passwordPlain
	 */
	public String getPasswordPlain() {
		return passwordPlain;
	}

	/**
	 * @param passwordPlain the passwordPlain to set
	 */
	public void setPasswordPlain(String passwordPlain) {
		this.passwordPlain = passwordPlain;
	}

	/**
	 * @return the captchaCode
	 */
	public String getCaptchaCode() {
		return captchaCode;
	}

	/**
	 * @param captchaCode the captchaCode to set
	 */
	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}

}
