package si.welvevio.allhours_pro.network

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * converts Rx.Single response to Data which is a helper wrapper around response data,
 * used so that Observers always get Data instead of onError call
 */
fun <T : Any> Single<T>.toApiResponse(ignoreUnauthorizedError: Boolean = false): Single<Data<T>> = this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { Data.success(it) }
        .onErrorResumeNext { e ->
            Single.just(Data.error(e, ignoreUnauthorizedError))
        }

/**
 * As in the Single variant, an error becomes one final Data.error item and the stream then ends,
 * so nothing follows it. Wrapping runs on the main thread, after observeOn.
 */
fun <T : Any> Observable<T>.toApiResponse(ignoreUnauthorizedError: Boolean = false): Observable<Data<T>> = this
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map { Data.success(it) }
        .onErrorResumeNext { e ->
            Observable.just(Data.error(e, ignoreUnauthorizedError))
        }
