// Stand-in for Google's ads SDK, which is not served: it starts nothing and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

  /**
   * Empty here; the SDK's initialize starts the ads SDK.
   */
  public static void initialize(Context context, String applicationCode) {
  }
}
