/*
 * Lists the channels of one category in the side panel, binding each ChannelItem's name and
 * playing marker and attaching click, key and focus listeners to the row. The companion holds the
 * actions these rows lead to. Choosing a channel switches playback and then closes the panel.
 * DPAD-left, BACK and ESCAPE go through fragment.handleBackKey, and releasing DPAD-left clears the
 * fragment's long-press fields.
 */
package tv.vox.app

import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.vox.app.NativePlayerFragment.ChannelItem
import tv.vox.app.NativePlayerFragment.ChannelViewHolder

/** 分类下的频道列表适配器 */
internal class SelectCategoryAdapter(
    private val fragment: NativePlayerFragment,
    private val channelsInCategory: MutableList<ChannelItem>
) : RecyclerView.Adapter<ChannelViewHolder>() {

    companion object {
        @JvmStatic fun selectChannelAndHide(fragment: NativePlayerFragment, channel: ChannelItem?, view: View?) {
            // channel must be non-null. Playback switches by the item's own index field, not its
            // row position, and the panel is hidden only after the switch call.
            fragment.switchChannel(channel!!.index)
            fragment.hideCategoryPanel()
        }

        @JvmStatic fun processChannelKey(fragment: NativePlayerFragment, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            // A DPAD-left press while longPressHandled is true is consumed without calling
            // handleBackKey. Keys not matched here return false, so default focus moves still
            // apply.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (fragment.longPressHandled) {
                        return true
                    }
                    fragment.handleBackKey()
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    fragment.handleBackKey()
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                fragment.longPressHandled = false
                fragment.leftKeyDownTime = 0L
                return true
            }
            return false
        }

        @JvmStatic fun setViewSelected(view: View, value: Boolean) {
            view.isSelected = value
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        return ChannelViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channelsInCategory[position]

        holder.nameText.text = channel.name
        // The icon and text color are both set on every bind, so a recycled row that last showed
        // the playing channel is reset for a channel that is not playing.
        holder.playingIcon.visibility = if (channel.isPlaying) View.VISIBLE else View.GONE

        // 播放中的频道用粉色高亮（#E91E63）
        val channelTextColor = if (channel.isPlaying) -0x16e19d else Color.WHITE
        holder.nameText.setTextColor(channelTextColor)

        holder.itemView.setOnClickListener(NativePlayerClickListener(fragment, channel, 0))

        holder.itemView.setOnKeyListener(FragmentKeyListener(fragment, 2))
        holder.itemView.setOnFocusChangeListener(CategoryFocusListener(0))
    }

    override fun getItemCount(): Int {
        // The count reads the caller's list by reference. Later changes to that list appear only
        // after the adapter is notified.
        return channelsInCategory.size
    }
}
