// Stand-in for Amazon Mobile Ads' Ad: not the real library; the ad handed to listener callbacks.
package com.amazon.device.ads;

public interface Ad {
}
