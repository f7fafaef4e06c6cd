package ubc29ub110u311du311du3090.ub110ub110u311dubc29ubc29ub110

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object u311dub110u311dub110ub110 {
    /** The dispatcher for network and disk work. */
    fun ㄝ방널널ゐㄝゐ널(): CoroutineDispatcher = Dispatchers.IO
}
