package si.welvevio.views.home.actionsBottomSheet

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider

/**
 * Uses the owner's default factory when it has one, otherwise the fragment's.
 */
class ActionsBottomSheetViewModelFactory(
    private val ownerProducer: () -> Any,
    private val fragment: Fragment
): () -> ViewModelProvider.Factory {
    /**
     * Any owner lacking HasDefaultViewModelProviderFactory, including non-owner objects, makes the
     * cast yield null, so the fragment's factory is used.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (ownerProducer() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
