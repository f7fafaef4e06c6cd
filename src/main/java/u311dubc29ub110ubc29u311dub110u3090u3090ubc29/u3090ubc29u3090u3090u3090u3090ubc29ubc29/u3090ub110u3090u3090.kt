package u311dubc29ub110ubc29u311dub110u3090u3090ubc29.u3090ubc29u3090u3090u3090u3090ubc29ubc29

import androidx.lifecycle.MutableLiveData

/** LiveData that view models publish to from the main thread. */
class u3090ub110u3090u3090<T> : MutableLiveData<T>() {
    fun ㄝゐゐ방널널ゐ방ㄝ(value: T) = setValue(value)
}
