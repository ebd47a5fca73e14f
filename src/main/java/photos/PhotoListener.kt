package photos

/**
 * Taps on the photo list, by the position of the photo in the list.
 */
interface PhotoListener {
    fun onPhotoClick(index: Int)
    fun onDeleteClick(index: Int)
}
