// Stand-in for Amazon Mobile Ads' AdProperties: not the real library; carries nothing.
package com.amazon.device.ads;

public class AdProperties {
}
