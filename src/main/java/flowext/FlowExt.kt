package flowext

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.sample

/** The latest value of each period of [periodMillis] (see [sample]). */
@OptIn(FlowPreview::class)
fun <T> Flow<T>.sampleEvery(periodMillis: Long): Flow<T> = sample(periodMillis)
