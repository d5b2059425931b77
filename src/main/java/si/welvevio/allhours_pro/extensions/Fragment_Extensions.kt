/*
 * Gives the hosting activity as MainActivity, or null when detached or hosted elsewhere.
 */
package si.welvevio.allhours_pro.extensions

import androidx.fragment.app.Fragment

import si.welvevio.allhours_pro.views.navigation.MainActivity

val Fragment.drawerActivity get() = activity as? MainActivity
