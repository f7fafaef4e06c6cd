package ubc29ub110u311du311du3090.ub110ub110u311dubc29ubc29ub110

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

object u3090u311dub110u3090ubc29u311d_2 {
    /** Runs the block in the given context and returns its result. */
    suspend fun <T> ㄝ방널방ㄝ널ゐゐ방(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)
}
