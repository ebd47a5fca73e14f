/*
 * Reaches Android's dalvik.system.CloseGuard through reflection, so a resource can be marked open
 * and later reported if it was never closed. create looks up all three methods at once, and if any
 * lookup fails all of them are null. In that case open returns null and warnIfOpen returns false.
 */
package okhttp3.internal.platform.android

import java.lang.reflect.Method

class CloseGuardReflector(private val getMethod: Method?, private val openMethod: Method?, private val warnIfOpenMethod: Method?) {

	/**
	 * Returns the new guard object, which is later passed to warnIfOpen, or null when the methods
	 * are missing or a reflective call throws.
	 */
	fun open(closer: String) = try {
		getMethod?.let { getMethod ->
			getMethod.invoke(null).also { closeGuard ->
					openMethod!!.invoke(closeGuard, closer)
			}
		}
	} catch (e: Exception) {
		null
	}

	/**
	 * True only when warnIfOpen was actually invoked; false for a null guard or a failing call.
	 */
	fun warnIfOpen(closeGuard: Any?) = try {
		if (closeGuard != null) {
			warnIfOpenMethod!!.invoke(closeGuard)
			true
		} else {
			false
		}
	} catch (e: Exception) {
		false
	}

	companion object {
		fun create(): CloseGuardReflector {
			var getMethod: Method?
			var openMethod: Method?
			var warnIfOpenMethod: Method?
			try {
				// All-or-nothing lookup means openMethod is never null whenever getMethod is set,
				// which open relies on.
				val c = Class.forName("dalvik.system.CloseGuard")
				getMethod = c.getMethod("get")
				openMethod = c.getMethod("open", String::class.java)
				warnIfOpenMethod = c.getMethod("warnIfOpen")
			} catch (e: Exception) {
				getMethod = null
				openMethod = null
				warnIfOpenMethod = null
			}
			return CloseGuardReflector(getMethod, openMethod, warnIfOpenMethod)
		}
	}
}
