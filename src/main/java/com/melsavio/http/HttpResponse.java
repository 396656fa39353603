/*
 * Status code and body bytes that HttpHelper.execute fills in from one reply.
 */
package com.melsavio.http;

public class HttpResponse {
    public int code;
    public byte[] data;
}
