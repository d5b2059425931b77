// The device's Play services location service, which keeps background geofences and broadcasts
// their transitions. Play services is part of the phone, not of the app, and Robolectric has none,
// so the runs play its part: LocationServices (through the Robolectric shadow below, named in
// robolectric.properties) hands the app this geofencing client. It keeps the geofences the app
// adds and, when the phone crosses one, sends the app's PendingIntent the extras that
// GeofencingEvent.fromIntent reads.
package si.welvevio.allhours_pro.start

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

class PlayServicesGeofencing : GeofencingClient {

    /** The geofences the app has added, by request id, with the intent their transitions go to. */
    val added = LinkedHashMap<String, Pair<Geofence, PendingIntent>>()

    override fun addGeofences(request: GeofencingRequest, intent: PendingIntent): Task<Void> {
        request.geofences.forEach { added[it.requestId] = it to intent }
        return Tasks.forResult(null)
    }

    override fun removeGeofences(intent: PendingIntent): Task<Void> {
        added.values.removeIf { it.second == intent }
        return Tasks.forResult(null)
    }

    override fun removeGeofences(requestIds: List<String>): Task<Void> {
        requestIds.forEach(added::remove)
        return Tasks.forResult(null)
    }

    override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> = throw UnsupportedOperationException("Not used by the app")

    /** The phone crosses the border of geofence [requestId] ([transition]: Geofence's ENTER or EXIT). */
    fun cross(requestId: String, transition: Int) {
        val (geofence, intent) = added.getValue(requestId)
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        val geofenceBytes = parcel.marshall().also { parcel.recycle() }
        intent.send(RuntimeEnvironment.getApplication(), 0, Intent()
            .putExtra("com.google.android.location.intent.extra.transition", transition)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(geofenceBytes)))
    }
}

/** Hands the app the device's geofencing service. */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getGeofencingClient(context: Context): GeofencingClient = Device.geofencing
    }
}
