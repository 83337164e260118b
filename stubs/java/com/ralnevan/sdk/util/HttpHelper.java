// Stands in for com.ralnevan.sdk.util.HttpHelper of the Ralnevan SDK 2.3 with no network: the vendor server is never reached.
package com.ralnevan.sdk.util;

import java.io.IOException;

public class HttpHelper {

    public static Response postJson(String url, String json) throws IOException {
        throw new IOException("No network in the Ralnevan stand-in: " + url + " is not reached");
    }

    public static class Response {
        private final int code;
        private final String message;
        private final String body;

        public Response(int code, String message, String body) {
            this.code = code;
            this.message = message;
            this.body = body;
        }

        public int getHttpResponseCode() {
            return code;
        }

        public String getHttpResponseMessage() {
            return message;
        }

        /** The response body. */
        public String getResponseMessage() {
            return body;
        }
    }
}
