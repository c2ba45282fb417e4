package com.dalnobex.event.networking;

/**
 * Envelope of every backend answer: a message and the payload.
 */
public class BaseResponse<T> {
    private String msg;
    /**
     * Gson leaves this null when the answer has no data field.
     */
    private T data;

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
