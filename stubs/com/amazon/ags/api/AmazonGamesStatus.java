// Stand-in for Amazon GameCircle's AmazonGamesStatus: not the real library; only the status the
// stand-in reports (the service cannot be reached).
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    CANNOT_BIND
}
