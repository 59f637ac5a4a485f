package com.dalravo.greenlight.objects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.dalravo.greenlight.manager.Constants;

/**
 * Base of every API response. code is 0 (Constants.CODE_SUCCESS) on success; below -1000 means
 * the session is no longer valid.
 */
public class CodeResponse {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("message")
    @Expose
    private String message;

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public boolean isSuccess() {
        return code == Constants.CODE_SUCCESS;
    }
}
