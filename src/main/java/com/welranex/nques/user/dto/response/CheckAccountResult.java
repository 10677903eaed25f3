package com.welranex.nques.user.dto.response;

/**
 * 为新用户校验返回的信息
 */
public class CheckAccountResult {
	
	/**
	 * Both flags default to false until set. An unfilled result therefore reads as an existing
	 * user who needs no invitation code.
	 */
	private boolean isNewUser;
	
	private boolean isRequiredInvitationCode;

	/**
	 * @return the newUser
	 */
	public boolean isNewUser() {
		return isNewUser;
	}

	/**
	 * @param isNewUser the newUser to set
	 */
	public void setNewUser(boolean isNewUser) {
		this.isNewUser = isNewUser;
	}

	/**
	 * @return the requiredInvitationCode
	 */
	public boolean isRequiredInvitationCode() {
		return isRequiredInvitationCode;
	}

	/**
	 * @param isRequiredInvitationCode the requiredInvitationCode to set
	 */
	public void setRequiredInvitationCode(boolean isRequiredInvitationCode) {
		this.isRequiredInvitationCode = isRequiredInvitationCode;
	}

}
