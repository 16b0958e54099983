package com.tordato.countryradios.screens.common

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.analytics2.AnalyticsManager2.FirstSessionClicks
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.screens.main.MainActivityViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A list of items, each shown through a binding of its row.
 */
class BindingAdapter<T, B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B,
    private val bind: B.(T) -> Unit
) : RecyclerView.Adapter<BindingAdapter.Holder<B>>() {

    class Holder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    private var list: List<T> = emptyList()

    var items: List<T>
        get() = list
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            list = value
            notifyDataSetChanged()
        }

    /** Moves one item, as a drag does, redrawing only the rows it passes. */
    fun move(from: Int, to: Int) {
        list = list.toMutableList().apply { add(to, removeAt(from)) }
        notifyItemMoved(from, to)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder<B>, position: Int) = holder.binding.bind(items[position])
}

/** A row of two lines (the platform's simple_list_item_2). */
class TwoLinesBinding(private val view: View) : ViewBinding {
    val title: TextView = view.findViewById(android.R.id.text1)
    val subtitle: TextView = view.findViewById(android.R.id.text2)
    override fun getRoot() = view
}

fun <T> twoLinesAdapter(bind: TwoLinesBinding.(T) -> Unit) = BindingAdapter({ inflater, parent, attach ->
    TwoLinesBinding(inflater.inflate(android.R.layout.simple_list_item_2, parent, attach))
}, bind)

/**
 * Stations, podcasts or episodes; a click is reported (in the first session as [firstSessionClick],
 * by default the item's kind and position), then to onClick, then handed to MainActivity.
 */
fun Fragment.playablesAdapter(
    statisticsOpenSource: String,
    firstSessionClick: FirstSessionClicks? = null,
    onClick: () -> Unit = {}
) = twoLinesAdapter<UserSelectable> { item ->
    title.text = item.title
    subtitle.text = item.getSubTitle(null)
    root.setOnClickListener {
        if (MyApplication.instance.appUsageTrackerModule.sessionsCount <= 1) {
            val position = (root.parent as RecyclerView).getChildAdapterPosition(root)
            MyApplication.instance.analyticsManager.firstSessionAnyClick(
                firstSessionClick ?: if (item is Radio) FirstSessionClicks.RadioItem(position) else FirstSessionClicks.PodcastItem(position)
            )
        }
        onClick()
        mainActivityViewModel.userClickedItem(item, statisticsOpenSource)
    }
}

/**
 * In the first session, reports the session's first click once (the flag is disabled straight
 * after, as MainActivity's openSearch does).
 */
fun firstSessionFirstClick(report: AnalyticsManager2.() -> Unit) {
    val tracker = MyApplication.instance.appUsageTrackerModule
    if (tracker.sessionsCount <= 1 && !tracker.hasExecutedFirstClick()) {
        tracker.disableFirstClick()
        MyApplication.instance.analyticsManager.report()
    }
}

val Fragment.mainActivityViewModel: MainActivityViewModel
    get() = ViewModelProvider(requireActivity())[MainActivityViewModel::class.java]

fun Fragment.recyclerView(adapter: RecyclerView.Adapter<*>) = RecyclerView(requireContext()).also {
    it.layoutManager = LinearLayoutManager(requireContext())
    it.adapter = adapter
}

/** Runs load off the main thread and shows its result while the fragment lives. */
fun <T> Fragment.loadInBackground(load: suspend () -> T, show: (T) -> Unit) {
    lifecycleScope.launch { show(withContext(Dispatchers.IO) { load() }) }
}
