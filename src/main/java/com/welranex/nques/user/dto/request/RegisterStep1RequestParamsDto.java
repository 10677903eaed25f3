package com.welranex.nques.user.dto.request;

/**
 * 注册第一个页面的参数
 */
public class RegisterStep1RequestParamsDto {
	/**
	 * The region code is kept apart from the number. AccessActivity.getAccount joins such a pair,
	 * for example "86" and "5550100" become "+865550100".
	 */
	private String regionCode;
	private String phoneNumberOrEmailAddress;
	private String invitationCode;

	/**
	 * Argument order is region code, then address, then invitation code. None is checked, so null
	 * or empty values are kept as given.
	 */
	public RegisterStep1RequestParamsDto(String regionCode, String phoneNumberOrEmailAddress,String invitationCode) {
		this.regionCode = regionCode;
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
		this.invitationCode=invitationCode;
	}

	/**
	 * @return the regionCode
	 */
	public String getRegionCode() {
		return regionCode;
	}

	/**
	 * @param regionCode the regionCode to set
	 */
	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	/**
	 * @return the invitationCode
	 */
	public String getInvitationCode() {
		return invitationCode;
	}

	/**
	 * @param invitationCode the invitationCode to set
	 */
	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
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
