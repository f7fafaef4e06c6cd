package core.feature.photo.network.api

interface DialogCallback {
    /** Called when no image came back. */
    fun onCancel()
    /**
     * Receives the result as text. onCancel covers the case where no image came back.
     */
    fun onConfirm(resultStr: String)
}
