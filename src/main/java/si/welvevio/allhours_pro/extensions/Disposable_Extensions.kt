/*
 * Lets a subscription be chained into a CompositeDisposable, returning add's result.
 */
package si.welvevio.allhours_pro.extensions

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

fun Disposable.addTo(composite: CompositeDisposable) = composite.add(this)
