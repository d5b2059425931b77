// Stand-in for Firebase Crashlytics, which is not served here: only the members the app calls.
// Breadcrumbs, exceptions and the user id go to the device log instead of a crash-report service.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        Log.w(TAG, "Recorded exception", throwable)
    }

    fun setUserId(identifier: String) {
        Log.i(TAG, "User id: $identifier")
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
