package com.welranex.nques.common.datamodel.http.dto.rt;

/**
 * The recording service's state of a channel, as relayed by the server together with the
 * outcome of the server's own call to that service.
 */
public class RecordStatusDto {
    private boolean isSuccess;
    private int httpStatusCode;
    private int status;

    public boolean isIsSuccess() {
        return isSuccess;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public int getStatus() {
        return status;
    }
}
