// Stand-in for Amazon GameCircle's PopUpLocation: not the real library; only the value used.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
    TOP_CENTER
}
