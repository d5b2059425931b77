/*
 * Shared failure callback that the other handler interfaces shown here extend.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.network.Error

interface BaseResponseHandler {
    fun onFailure(error: Error)
}
