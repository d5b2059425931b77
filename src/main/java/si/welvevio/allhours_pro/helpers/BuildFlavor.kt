/*
 * Derives build flags from BuildConfig by case-insensitive substring matching, re-evaluated on
 * each read; isHuawei checks the build type rather than the flavor.
 */
package si.welvevio.allhours_pro.helpers

import si.welvevio.BuildConfig

object BuildFlavor {

    val isAllHours: Boolean
        get() = BuildConfig.FLAVOR.lowercase().contains("allhours")

    val isTimeAndSpace: Boolean
        get() = BuildConfig.FLAVOR.lowercase().contains("timeandspace")

    val isHuawei: Boolean
        get() = BuildConfig.BUILD_TYPE.lowercase().contains("huawei")
}
