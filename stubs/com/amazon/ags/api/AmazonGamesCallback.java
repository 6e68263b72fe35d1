// Stand-in for Amazon GameCircle's AmazonGamesCallback: not the real library.
package com.amazon.ags.api;

public interface AmazonGamesCallback {

    void onServiceNotReady(AmazonGamesStatus status);

    void onServiceReady(AmazonGamesClient amazonGamesClient);
}
