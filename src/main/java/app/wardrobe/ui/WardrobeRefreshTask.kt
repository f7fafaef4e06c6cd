/*
 * Callable task that asks the owning listener's fragment to reloadWardrobe.
 */
package app.wardrobe.ui

class WardrobeRefreshTask(
    private val owner: WardrobeReloadPickListener
) : () -> Unit {
    override fun invoke() {
        owner.fragment.reloadWardrobe()
    }
}
