/*
 * Holds one task form's fields as LiveData and saves them through the app's task repository.
 * bindTask has to run first: it copies the ids and fields in, wraps the matching task's values as
 * taskValues, prepares a pending image name and then marks the model initialized. imageFileNames
 * carries the value for every kind. It holds a separator-joined image list, a date string or the
 * checked value names. selectValueForType turns it into the value that saveTask writes together
 * with a timestamp.
 */
package app.tasks

import android.text.TextUtils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import app.common.AppConfig
import app.images.ImageConstants
import images.ImageNameUtils
import app.tasks.select.CheckedPositionTaskValue

import com.mirabex.mirabex.ALApp
import com.mirabex.mirabex.ORM

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TaskFormViewModel : ViewModel() {

    companion object {
        private const val DATE_FORMAT = "dd.MM.yyyy"
    }

    private var initialized = false

    /**
     * Set only by bindTask; it stays 0 until then.
     */
    var taskId = 0; private set
    private var formId = 0
    private var orderId = 0; private var stepId = 0

    var pendingImageName: String? = null
        private set

    /**
     * Stays -1 until bindTask; it is passed to getTaskNote.
     */
    private var statusCode = -1

    private var editable = true

    /**
     * Starts false. applyDate, appendImageName and removeImageAt set it to true, and so does
     * bindTask when a kind-3 task has no date.
     */
    val changed        = MutableLiveData<Boolean>().also { it.setValue(false) }
    val comment        = MutableLiveData<String>()
    val title          = MutableLiveData<String>()
    val address        = MutableLiveData<String>()
    val taskKind       = MutableLiveData<Int>().also { it.setValue(0) }
    private val contact     = MutableLiveData<String>()
    private val reference   = MutableLiveData<String>()
    private val description = MutableLiveData<String>()
    val imageFileNames = MutableLiveData<String>()
    val sortOrder      = MutableLiveData<Int>().also { it.setValue(0) }
    /**
     * Written only by refreshImageList, and only for kind 4.
     */
    val imageList      = MutableLiveData<List<String>>()
    /**
     * Defaults to the creation time; bindTask overwrites it for kind 3.
     */
    private val dateMillis = MutableLiveData<Long>().also {
        it.setValue(Calendar.getInstance().timeInMillis)
    }
    val taskValues = MutableLiveData<List<CheckedPositionTaskValue>>()

    private fun formatDate(millis: Long): String {
        val date = Date(millis)
        val sdf = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * Empty input gives an empty list rather than the single empty element that split would
     * return.
     */
    private fun splitImageNames(json: String): List<String> =
        if (!TextUtils.isEmpty(json))
            json.split(ImageConstants.IMAGE_FILENAMES_SEPARATOR)
        else
            ArrayList()

    /** Refresh the derived image list LiveData after the file-names string changes. */
    fun refreshImageList() {
        // Other kinds leave imageList unchanged. postValue applies later on the main thread, so a
        // read made right after this call still sees the old list.
        if (taskKind.getValue() == 4)
            imageList.postValue(
                imageFileNames.getValue()?.let { splitImageNames(it) }
            )
    }

    /**
     * Null or empty input gives the current time. Any other input is parsed with ALApp's date
     * format, the same format bindTask uses to fill in an empty date.
     */
    fun parseDateToMillis(dateStr: String?): Long {
        val currentTimeMillis = Calendar.getInstance().timeInMillis
        if (!TextUtils.isEmpty(dateStr)) {
            val dateFormat = ALApp.getDateFormat()
            val date = dateFormat.parse(dateStr)
            return date.time
        } else {
            return currentTimeMillis
        }
    }

    fun saveTask() {
        // A null value is saved as null; unknown kinds throw NotImplementedError.
        val value = selectValueForType()
        // Locale.US makes the timestamp format independent of the device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val timestamp = sdf.format(Calendar.getInstance().time)
        val ar = ALApp.getInstance()
            .componentHolder
            .taskRepository
        // By this point selectValueForType has run, and for kinds 6 and 8 it has already rewritten
        // imageFileNames from the checked values.
        ar.updateComponents(
            orderId, stepId, taskId, formId,
            address.getValue(),
            taskKind.getValue()!!,
            contact.getValue(),
            reference.getValue(),
            timestamp,
            value
        )
    }

    /**
     * The date is also written as dd.MM.yyyy text into imageFileNames, so that text becomes the
     * saved value.
     */
    fun applyDate(dateMillis: Long) {
        this.dateMillis.postValue(dateMillis)
        val date = formatDate(dateMillis)
        imageFileNames.postValue(date)
        changed.postValue(true)
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    /**
     * Joins the checked names with ';' in list order. For example, checking A and C out of A, B, C
     * gives "A;C", and checking none gives an empty string. taskValues must be non-null.
     */
    fun joinTaskValueNames() {
        var names = ""
        for (tv in taskValues.getValue()!!)
            if (tv.isChecked) {
                names =
                    if (TextUtils.isEmpty(names))
                        tv.TaskValue_Name
                    else
                        names + ";" + tv.TaskValue_Name
            }
        imageFileNames.setValue(names)
    }

    /**
     * Only the first checked name is written; if nothing is checked, imageFileNames stays as it
     * was.
     */
    fun pickFirstTaskValueName() {
        for (tv in taskValues.getValue()!!)
            if (tv.isChecked) {
                imageFileNames.setValue(tv.TaskValue_Name)
                return
            }
    }

    /**
     * Adds the name prepared earlier (by bindTask or the previous call) and prepares a fresh one.
     * For example, list "a" with pending "b" becomes "a", the separator, then "b". An empty list
     * takes the pending name alone.
     */
    fun appendImageName() {
        changed.postValue(true)
        val curImgName = imageFileNames.getValue()
        val joined =
            if (TextUtils.isEmpty(curImgName))
                pendingImageName
            else
                curImgName + ImageConstants.IMAGE_FILENAMES_SEPARATOR + pendingImageName
        // The name is replaced before setValue, so observers that fire on the new list already see
        // the next pending name.
        pendingImageName = buildImageFileName()
        imageFileNames.setValue(joined)
        refreshImageList()
    }

    /**
     * Kinds 6 and 8 first rebuild imageFileNames from taskValues, so this call changes state. The
     * other listed kinds return the string as it is. Any other kind, including the default 0,
     * throws.
     */
    fun selectValueForType(): String? {
        return when (taskKind.getValue()) {
            4, 1, 2, 3, 7, 5 ->
                imageFileNames.getValue()
            8 -> {
                joinTaskValueNames()
                imageFileNames.getValue()
            }
            6 -> {
                pickFirstTaskValueName()
                imageFileNames.getValue()
            }
            else -> throw NotImplementedError()
        }
    }

    fun buildImageFileName(): String {
        val string = ImageNameUtils.generateImageName()
        return if (AppConfig.isCalcEnabled()) "dev_" + string
        else string
    }

    /**
     * Rebuilds the list without the element at index. For example, [a, b, c] with index 1 gives a,
     * the separator, then c. An out-of-range index removes nothing, and removing the only element
     * leaves null rather than an empty string.
     */
    fun removeImageAt(index: Int) {
        if (imageFileNames.getValue() != null) {
            var names: String? = null
            val nameList = splitImageNames(imageFileNames.getValue()!!)
            if (nameList != null)
                for (i in nameList.indices) {
                    if (i == index)  // `remove` index images
                        continue
                    names =
                        if (names == null)
                            nameList[i]
                        else
                            names + ImageConstants.IMAGE_FILENAMES_SEPARATOR + nameList[i]
                }
            changed.setValue(true)
            imageFileNames.setValue(names)
            refreshImageList()
        }
    }

    fun bindTask(
        taskId: Int, title: String?, address: String?, taskKind: Int,
        contact: String?, reference: String?, orderId: Int, stepId: Int,
        formId: Int, description: String?, fileNames: String?,
        sortOrder: Int, statusCode: Int, comment: String?
    ) {
        this.taskId = taskId
        this.formId = formId
        this.orderId = orderId
        this.stepId = stepId
        this.statusCode = statusCode
        this.taskKind.setValue(taskKind)
        this.description.setValue(description)
        this.title.setValue(title)
        this.address.setValue(address)
        this.contact.setValue(contact)
        this.reference.setValue(reference)

        // Kind 3 treats fileNames as a date string. It parses that string into dateMillis, and
        // when the string is empty it fills in today's date and marks the form changed.
        if (taskKind == 3) {
            dateMillis.setValue(parseDateToMillis(fileNames))
            if (!TextUtils.isEmpty(fileNames)) {
                this.imageFileNames.setValue(fileNames)
            } else {
                imageFileNames.setValue(ALApp.getDateFormat().format(Date()))
                changed.setValue(true)
            }
        } else {
            imageFileNames.setValue(fileNames)
        }

        this.sortOrder.setValue(sortOrder)

        // A fresh pending name is made on every bind, ready for appendImageName.
        pendingImageName = buildImageFileName()

        // Only the first task with a matching Task_Id is used. If none matches, taskValues keeps
        // its previous value, which is null on a first bind.
        for (tb in ORM.route_comps.tasks) {
            if (tb.Task_Id != this.taskId)
                continue
            taskValues.setValue(
                tb.values.map { ptv ->
                    CheckedPositionTaskValue(ptv)
                }
            )
            break
        }

        // The parameter goes into the comment LiveData. The local below shadows it and holds the
        // repository's stored note.
        this.comment.setValue(comment)
        val ar = ALApp.getInstance()
            .componentHolder
            .taskRepository
        val comment = ar.getTaskNote(
            orderId, stepId, formId,
            taskId, statusCode
        )
        // A non-empty stored note replaces whatever imageFileNames was set to above.
        if (!TextUtils.isEmpty(comment))
            this.imageFileNames.setValue(comment)
        // Set last, so isInitialized reports true only after every field above is filled.
        initialized = true
    }

    fun isInitialized() = initialized
    fun isEditable()    = editable
}
