// Stand-in for the legacy AdMob SDK's ad request: carries nothing.
package com.google.ads;

public class AdRequest {
}
