/*
 * Stand-in for the maker's core SDK (JSON response from the server); not the real SDK.
 */
package com.belrazo.isdk.protocol;

public class JsonResponse {

    public enum ResponseCodeType {
        SUCCESS, PENDING, FAILED
    }

    private final ResponseCodeType mCodeType;
    private final int mErrorCode;
    private final String mErrorDescription;
    private final JsonResponseData mDatas;

    public JsonResponse(ResponseCodeType codeType, int errorCode, String errorDescription, JsonResponseData datas) {
        mCodeType = codeType;
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
        mDatas = datas;
    }

    public ResponseCodeType getCodeType() {
        return mCodeType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    public JsonResponseData getDatas() {
        return mDatas;
    }
}
