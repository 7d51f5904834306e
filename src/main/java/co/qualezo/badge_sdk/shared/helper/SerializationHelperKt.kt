package co.qualezo.badge_sdk.shared.helper
