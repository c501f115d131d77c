// Stand-in for Fast Android Networking's com.androidnetworking.common.Priority, written from this
// app's calls.
package com.androidnetworking.common;

/**
 * Request priority. Kept on the request only; the stand-in sends requests in the order made.
 */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
