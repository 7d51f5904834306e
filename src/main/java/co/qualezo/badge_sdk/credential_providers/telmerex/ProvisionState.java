/*
 * Five constants naming a provisioning state, from ADDING through DONE.
 */
package co.qualezo.badge_sdk.credential_providers.telmerex;

public enum ProvisionState {
    ADDING, PROCESSING, FAILED, TIMED_OUT, DONE
}
