package viewmodel

import com.melrario.camera.ui.CameraViewModel
import java.lang.ref.WeakReference

/** The camera scene's view model while a scene runs, held weakly so it can be collected. */
object ViewModelHolder {
    var cameraViewModelReference: WeakReference<CameraViewModel?> = WeakReference(null)
}
