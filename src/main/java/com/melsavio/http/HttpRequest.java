package com.melsavio.http;

/**
 * A POST to the config server: path under the server address, and the body.
 */
public class HttpRequest {
    public String path;
    public byte[] data;
}
