// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.api.types;

/**
 * A part of a neon file; this replacement's readers never read or write sub files.
 */
public final class NeonSubFile {
}
