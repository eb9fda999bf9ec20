/*
 * A single-method callback handed the outcome of a request or download as a plain Object.
 */
package com.welvolia.inhouseads2;

// Callback of the plug-in's background requests and downloads.
public interface AmaResponse {
    void onSuccess(Object result);
}
