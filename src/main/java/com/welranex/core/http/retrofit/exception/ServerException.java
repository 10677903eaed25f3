/*
 * Turns a failed Retrofit response's error body into an unchecked exception that carries the HTTP
 * status and the fields of its JSON "error" object. get reads the body once and returns null when
 * there is no response or no error body. When the body is not the expected JSON, it falls back to
 * storing the raw text. getMessage is overridden to return the field set here, so the chosen
 * message comes from the server rather than from the super constructor.
 */
package com.welranex.core.http.retrofit.exception;

import com.welranex.core.utils.StringUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 服务器返回值异常
 */
public class ServerException extends RuntimeException {

    public static ServerException get(Response response) {
        if (response == null) {
            return null;
        }

        // Retrofit gives no error body for successful responses, so get returns null for them.
        ResponseBody body = response.errorBody();
        int httpStatusCode = response.code();
        if (body == null) {
            return null;
        }
        String errorMsg = null;
        try {
            // string() consumes the body, so the text is kept in errorMsg for the raw-body
            // fallback below.
            errorMsg = body.string();
            if (errorMsg == null || errorMsg.length() == 0) {
                return new ServerException(httpStatusCode);
            }
            // A missing "error", "code" or "data" throws JSONException and lands in the fallback.
            // "message", "details" and "validationErrors" must also be present as keys, since get
            // throws on an absent key, though each may be JSON null.
            JSONObject jsonObject = new JSONObject(errorMsg).getJSONObject("error");
            String code = jsonObject.getString("code");
            String data = jsonObject.getString("data");

            String message = null;
            if (jsonObject.get("message") != JSONObject.NULL)
                message = jsonObject.getString("message");

            String details = null;
            if (jsonObject.get("details") != JSONObject.NULL)
                details = jsonObject.getString("details");

            JSONArray validationErrors = null;
            if (jsonObject.get("validationErrors") != JSONObject.NULL)
                validationErrors = jsonObject.getJSONArray("validationErrors");

            ServerException serverException = new ServerException(httpStatusCode);
            serverException.setCode(code);
            serverException.setDetails(details);
            serverException.setData(data);
            // Stores the raw JSON text; a JSON null becomes the string "null".
            serverException.setValidationErrors(jsonObject.get("validationErrors").toString());
            // append validationErrors message
            String validationErrorMessage = null;
            if (validationErrors != null && validationErrors.length() > 0) {
                JSONObject jobject = validationErrors.getJSONObject(0);
                if (jobject != null && jobject.has("message")) {
                    validationErrorMessage = jobject.getString("message");
                }
            }

            // Message precedence is the first validation error, then details, then message.
            // Example: validationErrors [{"message":"Name required"}] with details "Bad input"
            // gives "Name required", while an empty array falls through to "Bad input".
            if (!StringUtils.isEmpty(validationErrorMessage)) {
                serverException.setMessage(validationErrorMessage);
            } else if (!StringUtils.isEmpty(details)) {
                serverException.setMessage(details);
            } else {
                serverException.setMessage(message);
            }

            return serverException;
        } catch (JSONException | IOException e) {
            // server error message is not json, keep the raw body
            if (errorMsg != null && errorMsg.length() > 0) {
                ServerException serverException = new ServerException(httpStatusCode);
                serverException.setBody(errorMsg);
                return serverException;
            }
            return null;
        }
    }

    //http status code
    private int httpStatusCode;

    private String code;
    private String message;
    private String details;
    private String validationErrors;
    private String data;
    //raw http return error body
    private String body;

    public ServerException(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public ServerException(int httpStatusCode, String message) {
        this.httpStatusCode = httpStatusCode;
        this.message = message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(String validationErrors) {
        this.validationErrors = validationErrors;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
