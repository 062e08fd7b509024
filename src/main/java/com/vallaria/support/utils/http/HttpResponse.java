/*
 * Mutable holder for one HTTP reply: decoded body text, raw bytes, status code, a server time
 * string and the header map, each filled through its setter.
 */
package com.vallaria.support.utils.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    private String result;
    private byte[] rawData;
    private int httpResponseCode;
    private String serverTime;
    /**
     * Header map with a list of values per name, since a header can repeat.
     */
    private Map<String, List<String>> heads;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setHeads(Map<String, List<String>> heads) {
        this.heads = heads;
    }
}
