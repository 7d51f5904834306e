/*
 * Callbacks for an operation's lifecycle: started, cancelled, succeeded, or failed with error
 * data.
 */
package co.qualezo.badge_sdk.core.internal;

import co.qualezo.badge_sdk.shared.model.BadgeErrorData;

public interface BadgeListener {
    void onStarted();
    void onCancelled();
    void onSuccess();
    void onError(BadgeErrorData error);
}
