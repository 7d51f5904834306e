package co.qualezo.badge_sdk.credential_providers.telmerex;

public final class R {
	private R() {
	}
}
