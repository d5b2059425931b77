/*
 * Bare Throwable subclass with no message, cause or extra data.
 */
package si.welvevio.allhours_pro.geofencing

class GeoFenceNotFoundException: Throwable()
