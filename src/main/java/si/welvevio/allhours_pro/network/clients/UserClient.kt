/*
 * Fetches the current user from the REST service, saves it to LoginManager.currentUser on success,
 * then wraps the result as Data through toApiResponse.
 */
package si.welvevio.allhours_pro.network.clients

import io.reactivex.rxjava3.core.Single
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.toApiResponse

class UserClient {

    fun getUser(): Single<Data<User>> {
        return RestClient.apiService
            .getUser()
            .doOnSuccess { LoginManager.currentUser = it }
            .toApiResponse()
    }
}
