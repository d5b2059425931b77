// Stand-in for Huawei Mobile Services, which is not served here: it reports HMS as available, and
// its location client (com.huawei.hms.location) hands on to the platform's LocationManager.
package com.huawei.hms.api

import android.content.Context

class HuaweiApiAvailability private constructor() {

    /** 0 is ConnectionResult.SUCCESS. */
    fun isHuaweiMobileServicesAvailable(context: Context): Int = 0

    companion object {
        private val instance = HuaweiApiAvailability()

        @JvmStatic
        fun getInstance(): HuaweiApiAvailability = instance
    }
}
