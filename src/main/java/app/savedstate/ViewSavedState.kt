package app.savedstate

import android.view.View
import androidx.savedstate.R

/**
 * Walks up the view hierarchy and returns the first owner stored as a view tag.
 */
fun View.findSavedStateOwner(): SavedStateOwner? {
    // The walk starts at this view, so an owner tagged on it wins over any ancestor's; null if
    // none is tagged.
    return generateSequence(
        this, ViewParentLookup
    )
        .mapNotNull(ViewTagOwnerLookup)
        .firstOrNull()
}


fun View.setSavedStateOwner(owner: SavedStateOwner) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}

private object ViewParentLookup : (View) -> View? {
    /**
     * Stops at the first parent that is not a View.
     */
    override fun invoke(view: View): View? = view.parent as? View
}

private object ViewTagOwnerLookup : (View) -> SavedStateOwner? {
    override fun invoke(view: View): SavedStateOwner? {
        val tag = view.getTag(R.id.view_tree_saved_state_registry_owner)
        // A tag of another type is skipped rather than failing.
        return tag as? SavedStateOwner
    }
}
