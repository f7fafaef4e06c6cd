package reactive.core.callback

import io.reactivex.functions.Consumer

/** A stream consumer whose handler is called onResult. */
interface ResultConsumer<T> : Consumer<T> {
    fun onResult(it: T)

    /**
     * Rx calls accept, which hands each item unchanged to onResult.
     */
    override fun accept(t: T) = onResult(t)
}
