// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Location filter of a device registration; this replacement registers without one.
 */
public class RegistrationFilter {
}
