// Stand-in for the old AdMob banner SDK: see README.
package com.google.ads;

public interface Ad {
}
