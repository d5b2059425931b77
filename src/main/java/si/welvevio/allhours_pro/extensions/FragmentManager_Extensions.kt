/*
 * Runs the caller's builder lambda on a new transaction, then commits whatever the lambda returns.
 */
package si.welvevio.allhours_pro.extensions

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}
