package com.google.android.gms.ads;

/**
 * Stand-in for an ad request of the ad service; it carries nothing, as no ad is ever served.
 */
public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
