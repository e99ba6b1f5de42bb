/*
 * Adds nothing, so it behaves exactly like RequestCallback, including its toast on failure.
 */
package com.yc.dyss.net;

public class HttpCallback extends RequestCallback {
}
