/*
 * Shows an alert whose texts come from the fragment arguments and reports a confirmation to the
 * parent fragment. The companion factory packs the texts into the argument bundle, and lazy
 * properties read them back when onCreateDialog first builds the dialog. The listener is taken
 * from the parent fragment on attach and dropped on detach, so the positive button relies on the
 * dialog being attached.
 */
package com.tordato.utils.dialogs

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.tordato.radios.es.R

/**
 * Simple message dialog [DialogFragment] that sends a callback to the parent [listener] when the user
 * confirm its action.
 * */
class MessageDialog : DialogFragment() {

    interface Listener {
        fun onDialogConfirmed(tag: String?)
    }

    private val title: String? by lazy {
        requireArguments().getString(ARG_TITLE, null)
    }
    private val message: String? by lazy {
        requireArguments().getString(ARG_MESSAGE)
    }
    private val positive: String? by lazy {
        requireArguments().getString(ARG_POSITIVE)
    }
    private val negative: String? by lazy {
        requireArguments().getString(ARG_NEGATIVE, null)
    }

    private var listener: Listener? = null

    /**
     * Back presses and taps outside do not close the dialog, so only a button can dismiss it.
     */
    init {
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The dialog must be shown through a parent fragment's child fragment manager, and that
        // fragment must implement Listener, or this throws.
        listener = requireParentFragment() as Listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.Best_Base_Dialog)

        // The fragment tag is passed back so one parent can tell several dialogs apart. The
        // negative button has no handler and only dismisses the dialog.
        builder
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ ->
                listener!!.onDialogConfirmed(tag)
            }
            .setNegativeButton(negative, null)

        return builder.create()
    }

    companion object {

        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"

        fun newDialog(
            title: String?,
            message: String,
            positive: String,
            negative: String
        ): MessageDialog {
            // Keeping the texts in the arguments bundle lets them survive re-creation of the
            // fragment.
            return MessageDialog().apply {
                arguments = bundleOf(
                    ARG_TITLE to title,
                    ARG_MESSAGE to message,
                    ARG_POSITIVE to positive,
                    ARG_NEGATIVE to negative
                )
            }
        }
    }
}
