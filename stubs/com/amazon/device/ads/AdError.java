// Stand-in for Amazon Mobile Ads' AdError: not the real library; the stand-in ads never fail,
// so this only names the type in the failure callback.
package com.amazon.device.ads;

public class AdError {
}
