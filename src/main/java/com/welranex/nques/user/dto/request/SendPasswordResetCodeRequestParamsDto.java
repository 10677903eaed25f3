package com.welranex.nques.user.dto.request;

/**
 * 发送重置密码的验证码
 */
public class SendPasswordResetCodeRequestParamsDto {

	private String phoneNumberOrEmailAddress;
	
	private boolean useVoice;

	/**
	 * Same shape as ObtainVerifyCodeRequestParamsDto: one phone-or-email address plus the useVoice
	 * flag, both stored unchanged. Nothing checks that useVoice suits the kind of address.
	 */
	public SendPasswordResetCodeRequestParamsDto(String phoneNumberOrEmailAddress, boolean useVoice) {
		this.phoneNumberOrEmailAddress = phoneNumberOrEmailAddress;
		this.useVoice = useVoice;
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
	 * @return the useVoice
	 */
	public boolean isUseVoice() {
		return useVoice;
	}

	/**
	 * @param useVoice the useVoice to set
	 */
	public void setUseVoice(boolean useVoice) {
		this.useVoice = useVoice;
	}

}
