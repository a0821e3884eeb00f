// Stand-in for the banner ad service's sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
