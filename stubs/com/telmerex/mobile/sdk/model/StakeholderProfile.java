// Stand-in part of the Telmerex mobile SDK replacement, written from its callers in this project.
package com.telmerex.mobile.sdk.model;

/**
 * Stakeholder profile sent to the backend; no caller sets one.
 */
public class StakeholderProfile {
}
