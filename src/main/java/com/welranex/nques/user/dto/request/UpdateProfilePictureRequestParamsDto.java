package com.welranex.nques.user.dto.request;

public class UpdateProfilePictureRequestParamsDto {

	/**
	 * A primitive int, so it is never null and is 0 unless set. No range check is made.
	 */
	private int attachmentId;
	
	public UpdateProfilePictureRequestParamsDto(int attachmentId) {
		this .attachmentId = attachmentId;
	}

	/**
	 * @return the attachmentId
	 */
	public int getAttachmentId() {
		return attachmentId;
	}

	/**
	 * @param attachmentId the attachmentId to set
	 */
	public void setAttachmentId(int attachmentId) {
		this.attachmentId = attachmentId;
	}
	
}
