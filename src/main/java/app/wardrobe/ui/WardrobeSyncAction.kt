/*
 * Runs an optional callback when invoked; a null callback is skipped.
 */
package app.wardrobe.ui

class WardrobeSyncAction(private val then: (() -> Unit)?) : () -> Unit {
    override fun invoke() = then?.invoke() ?: Unit
}
