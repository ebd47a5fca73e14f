package app.addcomp

/**
 * The initial value is IN_PROGRESS, and RECEIVED or TIMEOUT end the wait.
 */
enum class LocationState {
    NO_PERMISSION,          // 0. Location permission not granted
    SETTINGS_OFF,           // 1. Location is turned off in settings
    IN_PROGRESS,            // 2. Waiting for a location fix
    RECEIVED,            // 3. Location successfully acquired
    TIMEOUT                 // 4. Waiting time exceeded
}
