// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Reader interface type of a connection (not told apart by this replacement).
 */
public enum InterfaceType {
    Unknown
}
