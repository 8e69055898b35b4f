package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * One item of the image viewer's roller: the image shown, its tag count and whether it is the
 * selected item. ImageViewerRoller writes the values (imagePath, tagCount, selected); the roller
 * item binding reads them under the layout's names (imageUrl, counter, isActive).
 */
class ItemViewModel : ViewModel() {
    val imagePath = MutableLiveData<String>()
    val tagCount = MutableLiveData<Int>()
    val selected = MutableLiveData<Boolean>()

    val imageUrl: LiveData<String>
        get() = imagePath
    val counter: LiveData<Int>
        get() = tagCount
    val isActive: LiveData<Boolean>
        get() = selected
}
