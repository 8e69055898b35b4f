package classifier

import android.content.Context
import android.graphics.Bitmap
import com.melrario.tensorflow.DeviceType
import java.io.IOException
import java.nio.MappedByteBuffer
import java.util.PriorityQueue
import org.tensorflow.lite.support.label.TensorLabel
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.gpu.GpuDelegate
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.ResizeOp
import org.tensorflow.lite.support.common.FileUtil as ModelLoader
import org.tensorflow.lite.support.common.TensorProcessor as OutputProcessor
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer as OutputBuffer

/**
 * Classifies images with Tensorflow Lite.
 */
class ImageClassifier @Throws(IOException::class)
/** Initializes an `ImageClassifier`.  */
internal constructor(
    context: Context,
    modelPath: String,
    labelsPath: String,
    deviceType: DeviceType,
    numOfThreads: Int
) {

    /**
     * An instance of the driver class to run model inference with Tensorflow Lite.
     */
    private var interpreter: Interpreter?=null
    /**
     * Set only for DeviceType.GPU; it must be closed after the interpreter that uses it.
     */
    private var gpuDelegate: GpuDelegate? = null

    /** Options for configuring the Interpreter.  */
    private val interpreterOptions: Interpreter.Options

    /** Labels corresponding to the output of the vision model.  */
    private val labels: List<String>
    
    /** Input image width. Defined by the input tensor.  */
    private val inputWidth: Int
    
    /** Input image height. Defined by the input tensor.  */
    private val inputHeight: Int
    
    /**
     * A ByteBuffer to hold model file, to be passed into the Tensorflow Lite
     * interpreter.
     */
    private var modelBuffer: MappedByteBuffer?

    private var inputImageBuffer: TensorImage

    /** An array to hold inference results (probabilities), to be feed out of Tensorflow Lite as outputs.  */
    private val probabilityBuffer: OutputBuffer

    /** Processer to apply post processing of the output probability.  */
    private val probabilityProcessor: OutputProcessor

    /**
     * Order matters: the delegate and thread count must be on the options before the Interpreter
     * is built, since the options are read at construction.
     */
    init {
        interpreterOptions = Interpreter.Options()
        modelBuffer = ModelLoader.loadMappedFile(context, modelPath)
        when(deviceType) {
            DeviceType.GPU -> {
                gpuDelegate = GpuDelegate().apply { interpreterOptions.addDelegate(this) }
            }
            else -> {}
        }
        interpreterOptions.setNumThreads(numOfThreads)
        interpreter = Interpreter(getModelBuffer(), interpreterOptions)
        labels = ModelLoader.loadLabels(context, labelsPath)
        // Input tensor shape is read as [batch, height, width, channels], so index 1 is height and
        // 2 is width.
        val inputShape = interpreter!!.getInputTensor(0).shape()
        inputHeight = inputShape[1]
        inputWidth = inputShape[2]
        val inputDataType = interpreter!!.getInputTensor(0).dataType()
        val outputShape = interpreter!!.getOutputTensor(0).shape()

        val probabilityDataType = interpreter!!.getOutputTensor(0).dataType()

        inputImageBuffer = TensorImage(inputDataType)
        // Output buffer is sized once from the model's output tensor and reused for every call.
        probabilityBuffer = OutputBuffer.createFixedSize(outputShape, probabilityDataType)
        probabilityProcessor = OutputProcessor.Builder().build()
    }

    /** Releases the interpreter, the GPU delegate and the model buffer.  */
    fun close() {
        // The interpreter is closed before the GPU delegate it was built with.
        interpreter?.close()
        interpreter = null
        gpuDelegate?.close()
        gpuDelegate=null
        // Dropping the buffer makes getModelBuffer fail after close.
        modelBuffer = null
    }

    /** Returns the model buffer; fails once the classifier has been closed.  */
    private fun getModelBuffer(): MappedByteBuffer = requireNotNull(modelBuffer)

    /** Runs the model on the bitmap and returns the best recognitions.  */
    fun classify(bitmap:Bitmap,sensorOrientation:Int):List<Recognition>{
       inputImageBuffer=preprocessImage(bitmap,sensorOrientation)
        // Rewinding resets the position so the output is written from the start of the reused
        // buffer.
        interpreter!!.run(inputImageBuffer.buffer ,probabilityBuffer.buffer.rewind())
        val tensorBuffer = probabilityProcessor.process(probabilityBuffer)

        // No output dimension above 1: nothing to pair with the labels
        if (tensorBuffer.shape.none { it > 1 }){
            // E.g. an output shape of [1, 1] has no dimension above 1 and yields an empty list.
            return emptyList()
        }else{
            val labeledProbability = TensorLabel(labels, tensorBuffer).mapWithFloatValue
            return selectTopResults(labeledProbability)
        }
    }

    private fun preprocessImage(bitmap: Bitmap, sensorOrientation: Int): TensorImage {
        // Loading replaces the previous image held by the reused TensorImage.
        inputImageBuffer.load(bitmap)
        // Bilinear resize to the model input size; the aspect ratio is not kept and
        // sensorOrientation is not applied.
        val imageProcessor=ImageProcessor.Builder()
            .add(ResizeOp(inputWidth,inputHeight,ResizeOp.ResizeMethod.BILINEAR))
            .build()
        val processedImage=imageProcessor.process(inputImageBuffer)
        return processedImage
    }

    /**
     * Returns at most three recognitions, highest confidence first; an empty map gives an empty
     * list.
     */
    private fun selectTopResults(labelProb: Map<String, Float>): List<Recognition> {

        // Comparator is reversed so the queue polls the highest confidence first.
        val pq: PriorityQueue<Recognition> = PriorityQueue(3, { lhs, rhs -> rhs.confidence.compareTo(lhs.confidence) })

        for ((key, value) in labelProb) {
            pq.add(Recognition("" + key, key, value, null))
        }

        val recognitions = ArrayList<Recognition>()
        val recognitionsSize = Math.min(pq.size, 3)
        // The list filled here is not the one returned.
        for (i in 0 until recognitionsSize) {
            recognitions.add(pq.poll())
        }

        // Id and title are both the label; location is null.
        return labelProb.entries.map{Recognition("" + it.key, it.key, it.value, null)}
                .sortedWith(ConfidenceComparator()).take(3)
    }

    /**
     * Descending order by confidence.
     */
    private class ConfidenceComparator: Comparator<Recognition> {
        override fun compare(recognition1: Recognition, recognition2: Recognition) =
                recognition2.confidence.compareTo(recognition1.confidence)
    }
}
