package com.tordato.countryradios.screens.miniplayer

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.tordato.countryradios.databinding.CrFragmentMiniplayerBinding
import com.tordato.countryradios.screens.main.mainActivity

/**
 * The mini player in MainActivity's `cr_miniplayer_container`: the playing item's title and
 * subtitle from the media session, and play/pause through its transport controls.
 */
class MiniPlayerFragment : Fragment(), MyMediaBrowserConnection.DataListener {

    private var binding: CrFragmentMiniplayerBinding? = null
    private var isPlaying = false
    private var listening = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CrFragmentMiniplayerBinding.inflate(inflater, container, false)
        binding.root.isVisible = false
        binding.ibIconPlay.setOnClickListener {
            mainActivity.connection.mediaController?.transportControls?.run { if (isPlaying) pause() else play() }
        }
        this.binding = binding
        return binding.root
    }

    /** MainActivity creates its connection after this fragment is inflated, so it is joined here. */
    override fun onStart() {
        super.onStart()
        if (!listening) {
            listening = true
            mainActivity.connection.addMediaControllerListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        val binding = binding ?: return
        binding.root.isVisible = metadata != null
        binding.tvTitle.text = metadata?.description?.title
        binding.tvSubtitle.text = metadata?.description?.subtitle
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        isPlaying = PlaybackStateUtils.isPlaying(state)
        binding?.ibIconPlay?.setImageResource(if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }
}
