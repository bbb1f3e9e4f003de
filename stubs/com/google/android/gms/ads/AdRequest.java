// Stand-in for the ads SDK (not served, not rebuilt): a request that holds its test devices.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest
{
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices)
    {
        this.testDevices = testDevices;
    }

    @Override
    public String toString()
    {
        return "AdRequest" + testDevices;
    }

    public static class Builder
    {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}
