package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: the ad service is not rebuilt. It only carries the test
 * devices it was built with.
 */
public class AdRequest {
    private final String[] testDevices;

    private AdRequest(String[] testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final java.util.List<String> testDevices = new java.util.ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices.toArray(new String[0]));
        }
    }
}
