/*
 * Keeps the favorites in the adapter's list, which is also the order on screen, and writes each
 * change to the database in the background. A touch on a row's handle starts a drag on the
 * ItemTouchHelper. Its onMove reorders only that list, and clearView saves the whole list as the
 * ranks.
 */
package com.tordato.countryradios.screens.favorites

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.databinding.CrItemReorderFavoritesBinding
import com.tordato.countryradios.screens.common.BindingAdapter
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.recyclerView

/**
 * The favorites tab: the user's favorites in their order; delete removes one, dragging a row by its
 * handle moves it, and the new order is stored once the drag ends.
 */
class FavoritesFragment : Fragment() {

    /**
     * Lint flags the handle's touch listener because it never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val adapter: BindingAdapter<UserSelectable, CrItemReorderFavoritesBinding> =
        BindingAdapter(CrItemReorderFavoritesBinding::inflate) { item ->
            title.text = item.title
            subtitle.text = item.getSubTitle(null)
            root.setOnClickListener { mainActivityViewModel.userClickedItem(item, "favorites") }
            delete.setOnClickListener { remove(item) }
            // dragHelper is declared below but is read only when a handle is touched. Returning
            // false passes the touch on.
            dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    (root.parent as? RecyclerView)?.let { dragHelper.startDrag(it.getChildViewHolder(root)) }
                }
                false
            }
        }

    /**
     * Only up and down drags are allowed, with 0 swipe directions, so onSwiped never runs.
     */
    private val dragHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        // With long-press drags off, the handle's touch is the only way a drag starts.
        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Each step moves the item one place. For example, dragging row 0 below row 2 calls
            // move(0, 1) and then move(1, 2).
            adapter.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // move and remove assign new lists, so this captured list keeps the order as it was
            // when the drag ended while it is being saved.
            val order = adapter.items
            loadInBackground({ UserSelectedEntity.setFavoriteRanks(MyApplication.instance.daoSession, order) }) {}
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        loadInBackground({ UserSelectedEntity.getFavorites(MyApplication.instance.daoSession).map { it.selectable } }) {
            adapter.items = it
        }
        return recyclerView(adapter).also { dragHelper.attachToRecyclerView(it) }
    }

    private fun remove(item: UserSelectable) {
        // minus removes the first equal item, and the setter redraws all rows before the database
        // is changed.
        adapter.items -= item
        loadInBackground({ UserSelectedEntity.setFavorite(MyApplication.instance.daoSession, item, false) }) {}
    }
}
