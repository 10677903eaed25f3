package com.welranex.nques.user.dto.request;

/**
 * Request body for asking for a verification code. The one address field holds either a phone
 * number or an email address.
 */
public class ObtainVerifyCodeRequestParamsDto {
	
	private String phoneNumberOrEmailAddress;
	
	private boolean useVoice;
	
	/**
	 * Both values are stored unchanged. No field records which kind of address was passed.
	 */
	public ObtainVerifyCodeRequestParamsDto(String phoneNumberOrEmailAddress, boolean useVoice) {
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
