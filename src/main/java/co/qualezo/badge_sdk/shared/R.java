package co.qualezo.badge_sdk.shared;

public final class R {
	private R() {
	}
}
