/*
 * Fetches string translations for the device's default language, passing its language code (e.g.
 * "en" for an en_US locale) to the localization endpoint and wrapping the result with
 * toApiResponse(true).
 */
package si.welvevio.allhours_pro.network.clients

import io.reactivex.rxjava3.core.Single

import java.util.Locale

import si.welvevio.allhours_pro.models.api.StringTranslation
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.toApiResponse

class MetaClient {

    fun getLocalization(): Single<Data<List<StringTranslation>>> {
        val locale = Locale.getDefault().language
        val service = RestClient.apiService
        return service.getLocalization(locale).toApiResponse(true)
    }
}
