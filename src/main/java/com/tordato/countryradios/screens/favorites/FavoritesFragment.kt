package com.tordato.countryradios.screens.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.databinding.CrItemReorderFavoritesBinding
import com.tordato.countryradios.screens.common.BindingAdapter
import com.tordato.countryradios.screens.common.loadInBackground
import com.tordato.countryradios.screens.common.mainActivityViewModel
import com.tordato.countryradios.screens.common.recyclerView

/**
 * The favorites tab: the user's favorites in their order; delete removes one.
 */
class FavoritesFragment : Fragment() {

    private val adapter: BindingAdapter<UserSelectable, CrItemReorderFavoritesBinding> =
        BindingAdapter(CrItemReorderFavoritesBinding::inflate) { item ->
            title.text = item.title
            subtitle.text = item.getSubTitle(null)
            root.setOnClickListener { mainActivityViewModel.userClickedItem(item, "favorites") }
            delete.setOnClickListener { remove(item) }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        loadInBackground({ UserSelectedEntity.getFavorites(MyApplication.instance.daoSession).map { it.selectable } }) {
            adapter.items = it
        }
        return recyclerView(adapter)
    }

    private fun remove(item: UserSelectable) {
        adapter.items -= item
        loadInBackground({ UserSelectedEntity.setFavorite(MyApplication.instance.daoSession, item, false) }) {}
    }
}
