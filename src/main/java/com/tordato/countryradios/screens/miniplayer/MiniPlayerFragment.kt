/*
 * Drives the mini player. onCreateView builds the hidden view and its buttons, and onStart
 * subscribes to MainActivity's media connection. The media callbacks then fill in the view and
 * keep two fields that the click handlers read: isPlaying, which chooses between pause and play,
 * and item, the stored Radio or Podcast behind the current media id, which the favorite button
 * toggles. The fragment listens to the billing module from view creation until view destruction,
 * so the pro button follows the unlock state.
 */
package com.tordato.countryradios.screens.miniplayer

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.databinding.CrFragmentMiniplayerBinding
import com.tordato.countryradios.screens.main.mainActivity

/**
 * The mini player in MainActivity's `cr_miniplayer_container`: the playing item's title and
 * subtitle from the media session, and play/pause through its transport controls. The favorite
 * button toggles the playing station, or the podcast of the playing episode, and is lit while it is
 * a favorite; the pro button starts the purchase and is hidden while the app is unlocked.
 */
class MiniPlayerFragment : Fragment(), MyMediaBrowserConnection.DataListener, BillingModule.PurchaseListener {

    /**
     * Null outside the view's lifetime. Callbacks reach the view through a null check, so events
     * that arrive without a view are dropped.
     */
    private var binding: CrFragmentMiniplayerBinding? = null
    /**
     * The last reported playback state. It starts false, so a tap before any state arrives calls
     * play().
     */
    private var isPlaying = false
    /**
     * Set on the first onStart, so later starts do not register the listener again.
     */
    private var listening = false
    /**
     * Null when nothing plays or the media id is not in the database. Favorite taps then do
     * nothing.
     */
    private var item: UserSelectable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = CrFragmentMiniplayerBinding.inflate(inflater, container, false)
        // Stays hidden until onMetadataChanged receives non-null metadata.
        binding.root.isVisible = false
        binding.ibIconPlay.setOnClickListener {
            // Before the connection has a media controller, the tap does nothing.
            mainActivity.connection.mediaController?.transportControls?.run { if (isPlaying) pause() else play() }
        }
        binding.ibIconFav.setOnClickListener {
            // The button takes the value that toggleFavoriteSync returns as its lit state.
            item?.let { binding.ibIconFav.isActivated = RecentFavoritesUseCase().toggleFavoriteSync(it) }
        }
        binding.ibIconPro.setOnClickListener {
            BillingUseCase.triggerAppPurchase(MyApplication.instance.billingModule, requireActivity(), "miniplayer")
        }
        binding.ibIconPro.isVisible = AppSettingsManager.isFree()
        // Paired with the removal in onDestroyView.
        MyApplication.instance.billingModule.addPurchaseListener(this)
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
        MyApplication.instance.billingModule.removePurchaseListener(this)
        binding = null
    }

    /** MyApplication's listener, added first, has recorded the unlock by now. */
    override fun onAppPurchased(sku: AppSkuPrice, appPurchased: Boolean) {
        binding?.ibIconPro?.isVisible = AppSettingsManager.isFree()
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        val binding = binding ?: return
        // Null metadata hides the whole mini player.
        binding.root.isVisible = metadata != null
        binding.tvTitle.text = metadata?.description?.title
        binding.tvSubtitle.text = metadata?.description?.subtitle
        val daoSession = MyApplication.instance.daoSession
        // For an episode, the podcast is looked up by its podcastId, so the favorite is the show
        // rather than the episode. Missing metadata or a missing media id gives null.
        item = when (val id = metadata?.description?.mediaId?.let { MediaServiceMediaId.fromMediaSessionId(it) }) {
            is MediaServiceMediaId.RadioId -> Radio.get(daoSession, id.id)
            is MediaServiceMediaId.PodcastEpisodeId -> Podcast.get(daoSession, id.podcastId)
            null -> null
        }
        // Comparing with true turns a null item into an unlit button.
        binding.ibIconFav.isActivated = item?.let { UserSelectedEntity.isFavorite(daoSession, it) } == true
    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        // Also read by the play button's click handler.
        isPlaying = PlaybackStateUtils.isPlaying(state)
        // The icon shows the action that a tap performs: pause while playing, play otherwise.
        binding?.ibIconPlay?.setImageResource(if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }
}
