/*
 * Holds the state of a form for adding a company entry (name, address, work and break times,
 * contacts, attached file paths and a device location), each exposed as LiveData for the view.
 * Location fixes go through considerLocation. It passes fresh, accurate fixes to
 * onLocationReceived and otherwise keeps the most accurate fix so far, which
 * fallbackToBestLocation can use once waiting ends. onLocationReceived then reverse-geocodes on an
 * IO thread and posts the first address line or an error. validate reports missing fields into
 * formErrors, while submit does no checks of its own and hands the raw values to
 * EditCompsWorker.enqueueAdd.
 */
package app.addcomp

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.ORM
import com.mirabex.mirabex.workers.queued.EditCompsWorker
import io.reactivex.schedulers.Schedulers
import app.common.AppLogger
import org.apache.log4j.Level
import java.io.IOException
import java.util.Locale

class AddCompViewModel : ViewModel() {

    companion object {
        private fun resolveAddress(value: Location, viewModel: AddCompViewModel) {

            try {
                if (!Geocoder.isPresent()) {
                    return
                }

                val geocoder = Geocoder(ALApp.getInstance(), Locale.getDefault())

                // Note the "num" field which corresponds to how many addresses we want the API call to return.
                // I asked for 3, but maybe I'll get less or more depending on the given data
                val addresses: MutableList<Address>? = geocoder.getFromLocation(value.getLatitude(), value.getLongitude(), 3)

                if (addresses == null || addresses.isEmpty()) {
                    return
                }

                // Set only after at least one address came back, so it stays false on every early
                // return and on every failure.
                viewModel.addressFound = true

                val address: Address = addresses[0]
                viewModel.resolvedAddress.postValue(address.getAddressLine(0))

                // Log every returned address
                addresses.forEach { a: Address ->
                    AppLogger.log("AddCompViewModel", Level.DEBUG, a.getAddressLine(0))
                }

            } catch (e: IOException) {

                AppLogger.log("AddCompViewModel", Level.DEBUG, e.message)

                viewModel.errorMessage.postValue(e.message)

            } catch (e: Exception) {

                AppLogger.logError("AddCompViewModel", e)
                viewModel.errorMessage.postValue(e.message)
            }
        }
    }

    var position = 0
    var lastPosition = 0

    /**
     * Cleared by addFile once a file has been appended to files.
     */
    var currentFile: String? = null

    /**
     * Most accurate of the fresh but too coarse fixes seen by considerLocation; used only by
     * fallbackToBestLocation.
     */
    private var bestLocation: Location? = null
    var addressFound = false

    //region Public members
    val dataAreaId = if (ORM.getUser() != null) ORM.getUser().DataArea_Id else 0
    val companyName = MutableLiveData<String>()
    /**
     * Holds the typed address; validate and submit both read this value, never resolvedAddress,
     * which only resolveAddress fills.
     */
    val address = MutableLiveData<String>()
    val resolvedAddress = MutableLiveData<String>()
    val location = MutableLiveData<Location>()
    val workStart = MutableLiveData<String>()
    val workEnd = MutableLiveData<String>()
    val breakStart = MutableLiveData<String>()
    val breakEnd = MutableLiveData<String>()
    val description = MutableLiveData<String>()
    val contactPhone = MutableLiveData<String>()
    val contactEmail = MutableLiveData<String>()
    val contactName = MutableLiveData<String>()
    /**
     * Posted true only by considerLocation when it accepts a fix within 50 of accuracy.
     */
    val locationAccurate = MutableLiveData<Boolean>()
    /**
     * Replaced as a whole on each validate call; an empty set means the last validation passed.
     */
    val formErrors = MutableLiveData<Set<FormError>>()
    /**
     * A plain list rather than LiveData, so the view learns of changes through currentFileIndex
     * and removedFileIndex.
     */
    val files = mutableListOf<String>()
    val currentFileIndex = MutableLiveData<Int>()
    val removedFileIndex = MutableLiveData<Int>()
    /**
     * True while either value of the pair is non-empty; kept in step by updateField and the two
     * clear methods.
     */
    val workTimeFilled = MutableLiveData<Boolean>()
    val breakTimeFilled = MutableLiveData<Boolean>()

    /**
     * Starts as IN_PROGRESS in init, becomes RECEIVED in onLocationReceived and TIMEOUT in
     * fallbackToBestLocation; the other states are not set in this class.
     */
    val locationState = MutableLiveData<LocationState>()

    val errorMessage = MutableLiveData<String>()
    //endregion

    fun getFieldText(field: AddCompInfoFragment.Companion.TimeField): String? {
        // Returns the current text of the chosen time field, or null if it was never set or has
        // been cleared.
        return when (field) {
            AddCompInfoFragment.Companion.TimeField.WorkStart -> workStart.value
            AddCompInfoFragment.Companion.TimeField.WorkEnd -> workEnd.value
            AddCompInfoFragment.Companion.TimeField.BreakStart -> breakStart.value
            AddCompInfoFragment.Companion.TimeField.BreakEnd -> breakEnd.value
        }
    }

    /**
     * Does nothing if a location is already stored. Otherwise it accepts bestLocation, or sets
     * TIMEOUT through value, which LiveData only allows on the main thread.
     */
    fun fallbackToBestLocation() {     // Fallback logic when time is out
        if (location.value == null) {
            if (bestLocation != null) {
                AppLogger.log("AddCompViewModel", Level.DEBUG, "No good location, use best: $bestLocation")
                this@AddCompViewModel.onLocationReceived(bestLocation!!)
            } else {
                locationState.value = LocationState.TIMEOUT
            }
        }
    }

    // Helper to handle timepicker updates logic in VM
    fun updateField(field: AddCompInfoFragment.Companion.TimeField, text: String) {

        when (field) {
            AddCompInfoFragment.Companion.TimeField.WorkStart -> workStart.value = text
            AddCompInfoFragment.Companion.TimeField.WorkEnd -> workEnd.value = text
            AddCompInfoFragment.Companion.TimeField.BreakStart -> breakStart.value = text
            AddCompInfoFragment.Companion.TimeField.BreakEnd -> breakEnd.value = text
        }

        // Both flags are recomputed from all four values, so emptying one field clears its flag
        // only if its partner is empty too.
        workTimeFilled.value = !TextUtils.isEmpty(workStart.value) || !TextUtils.isEmpty(workEnd.value)
        breakTimeFilled.value = !TextUtils.isEmpty(breakStart.value) || !TextUtils.isEmpty(breakEnd.value)
    }

    fun clearBreakTimes() {
        breakStart.value = null
        breakEnd.value = null
        breakTimeFilled.value = false
    }

    fun clearWorkTimes() {
        workStart.value = null
        workEnd.value = null
        workTimeFilled.value = false
    }

    /**
     * Set synchronously at construction, so observers first see IN_PROGRESS.
     */
    init {
        locationState.value = LocationState.IN_PROGRESS
    }

    /**
     * Posts the location and RECEIVED state, then geocodes on Schedulers.io. The subscribe call
     * has no error handler, because resolveAddress catches its own exceptions.
     */
    fun onLocationReceived(value: Location) {

        location.postValue(value)
        locationState.postValue(LocationState.RECEIVED)

        Completable.fromAction {
            resolveAddress(value, this)
        }
            .subscribeOn(Schedulers.io())
            .subscribe()
    }

   /**
    * Index must be within files, or removeAt throws IndexOutOfBoundsException; the removed index
    * is published so the view can drop that item.
    */
   fun removeFile(index: Int) {
       files.removeAt(index)
       removedFileIndex.value = index
   }

    fun submit() {
        var breakTime = ""

        // A break is sent only when both ends are set, e.g. "12:00" and "13:00" give
        // "true|12:00|13:00"; otherwise an empty string is passed, while work times are passed as
        // they are even if only one is set.
        if (!TextUtils.isEmpty(breakStart.value) && !TextUtils.isEmpty(breakEnd.value)) {
            breakTime = "true|" + breakStart.value + "|" + breakEnd.value
        }

        EditCompsWorker.enqueueAdd(companyName.value, address.value, workStart.value, workEnd.value, breakTime, description.value,
            contactPhone.value, contactEmail.value, contactName.value, location.value, files)
    }

    fun validate(): Boolean {
        val errors = mutableSetOf<FormError>()

        if (TextUtils.isEmpty(companyName.value)) {
            errors.add(FormError.COMP_NAME_EMPTY)
        }

        // Если локация не определена (нет GPS ответа), придется ввести адрес ручками
        val loc = location.value
        // A latitude or longitude of exactly 0.0 counts as no location, e.g. lat 0.0, lng 30.5
        // still requires a typed address.
        if (loc == null || loc.latitude == 0.0 || loc.longitude == 0.0) {
            if (TextUtils.isEmpty(address.value)) {
                errors.add(FormError.COMP_ADDRESS_EMPTY)
            }
        }

        // Проверка рабочего времени (если начали вводить, должны закончить)
        if (!TextUtils.isEmpty(workStart.value) || !TextUtils.isEmpty(workEnd.value)) {
            // Example: workStart "09:00" with workEnd empty adds only WORK_TIME_END_EMPTY.
            if (TextUtils.isEmpty(workStart.value)) errors.add(FormError.WORK_TIME_START_EMPTY)
            if (TextUtils.isEmpty(workEnd.value)) errors.add(FormError.WORK_TIME_END_EMPTY)
        }

        // Проверка перерыва
        if (!TextUtils.isEmpty(breakStart.value) || !TextUtils.isEmpty(breakEnd.value)) {
            if (TextUtils.isEmpty(breakStart.value)) errors.add(FormError.BREAK_TIME_START_EMPTY)
            if (TextUtils.isEmpty(breakEnd.value)) errors.add(FormError.BREAK_TIME_END_EMPTY)
        }

        // Обновляем стейт ошибок, чтобы View это отрисовал
        formErrors.value = errors

        // formErrors was already set above even when empty, so a passing form clears earlier
        // errors in the view.
        return errors.isEmpty()
    }

    fun addFile(file: String) {
        files.add(file)
        currentFile = null
        // The newly appended item is always the last one, even when the path is a duplicate.
        val index = files.lastIndex
        currentFileIndex.value = index
    }

    /**
     * Returns true only for a fix at most 30 000 ms old with accuracy at most 50, which is
     * accepted at once. Example: age 10 s and accuracy 20 gives true; age 10 s and accuracy 80 may
     * become bestLocation; age 45 s is ignored.
     */
    fun considerLocation(location: Location): Boolean {

        // Age is wall-clock time minus the fix's timestamp, both in milliseconds.
        val timeDelta = System.currentTimeMillis() - location.time

        if (timeDelta <= 30 * 1000) {

            if (location.accuracy <= 50) {
                AppLogger.log("AddCompViewModel", Level.DEBUG, "Good accuracy: $location")
                locationAccurate.postValue(true)
                this@AddCompViewModel.onLocationReceived(location)
                return true

            } else {
                AppLogger.log("AddCompViewModel", Level.DEBUG, "Bad accuracy: $location")
                try {
                    // A later fix replaces the stored one only if the stored one has an accuracy
                    // and the new radius is smaller, e.g. 120 replaced by 80 but not by 150.
                    if (bestLocation == null) {
                        AppLogger.log("AddCompViewModel", Level.DEBUG, "Assume as best: $location")
                        // Сначала лучшей локацией является та, что определилась первой
                        bestLocation = location
                    } else if (bestLocation!!.hasAccuracy() && bestLocation!!.accuracy > location.accuracy) {
                        AppLogger.log("AddCompViewModel", Level.DEBUG, "Replace best: ${location.accuracy} < ${bestLocation!!.accuracy}")
                        // Если имеется лучшая локация, то проверяем точность очередного полученного
                        bestLocation = location
                    }
                }
                catch (e: Exception) {
                    AppLogger.logError("AddCompViewModel", e)
                }
            }
        }
        else {
            AppLogger.log("AddCompViewModel", Level.DEBUG, "Too old location, delta = $timeDelta")
        }

        return false
    }
}
