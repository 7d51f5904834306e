/*
 * Three constants naming a registration kind: phone, email or custom.
 */
package co.qualezo.badge_sdk.core.internal;

public enum RegistrationType {
    PHONE, EMAIL, CUSTOM
}
