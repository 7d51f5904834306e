// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.protocol;

/**
 * Options of a device registration. Without a token it initiates a registration for userId and
 * the backend sends a token through the channel (SMS, EMAIL or NONE); with a token it completes
 * the registration that issued it.
 */
public record RequestOptions(String userId, String channel, String token) {
}
