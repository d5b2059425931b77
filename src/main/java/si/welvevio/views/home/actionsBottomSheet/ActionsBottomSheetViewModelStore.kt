package si.welvevio.views.home.actionsBottomSheet

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Supplies the [ViewModelStore] of the owner returned by [ownerProducer].
 */
class ActionsBottomSheetViewModelStore(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    /**
     * ownerProducer runs on every call, so the owner is looked up when needed, not at
     * construction.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
