/*
 * Shows the channels of a category in the side panel with the same row binding as
 * SelectCategoryAdapter (a name and a playing icon), but attaches its click, key and focus
 * listeners with the arguments 1, 3 and 1. On selection, its companion functions switch channel
 * and close the panel. They also send DPAD-left, BACK and ESCAPE presses to fragment.handleBackKey
 * and clear the long-press fields when DPAD-left is released.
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

/** 频道适配器 */
internal class SelectCategoryAndLocateChannelAdapter(
    private val fragment: NativePlayerFragment,
    private val channelsInCategory: MutableList<ChannelItem>
) : RecyclerView.Adapter<ChannelViewHolder>() {

    companion object {
        @JvmStatic fun selectChannelAndHide(fragment: NativePlayerFragment, channel: ChannelItem?, view: View?) {
            // channel must be non-null. The switch uses the item's index field rather than its row
            // position, and it happens before the panel is hidden.
            fragment.switchChannel(channel!!.index)
            fragment.hideCategoryPanel()
        }

        @JvmStatic fun processChannelKey(fragment: NativePlayerFragment, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // While a long press is marked as handled, repeated DPAD-left presses are
                    // consumed without closing anything.
                    if (fragment.longPressHandled) {
                        return true
                    }
                    fragment.handleBackKey()
                    return true
                }
                // BACK and ESCAPE both close the panel in the same way as LEFT.
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    fragment.handleBackKey()
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Resetting on release lets the next DPAD-left press reach handleBackKey again.
                fragment.longPressHandled = false
                fragment.leftKeyDownTime = 0L
                return true
            }
            return false
        }

        @JvmStatic fun setViewSelected(view: View?, isSelected: Boolean) {
            // A null view is accepted here and simply ignored.
            view?.isSelected = isSelected
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
        return ChannelViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = channelsInCategory[position]

        holder.nameText.text = channel.name
        // Visibility and text color are set on every bind, so recycled rows never keep the playing
        // look of a previous channel.
        holder.playingIcon.visibility = if (channel.isPlaying) View.VISIBLE else View.GONE

        // 播放中的频道用粉色高亮（#E91E63）
        val channelTextColor = if (channel.isPlaying) -0x16e19d else Color.WHITE
        holder.nameText.setTextColor(channelTextColor)

        holder.itemView.setOnClickListener(NativePlayerClickListener(fragment, channel, 1))

        holder.itemView.setOnKeyListener(FragmentKeyListener(fragment, 3))

        holder.itemView.setOnFocusChangeListener(CategoryFocusListener(1))
    }

    override fun getItemCount(): Int {
        return channelsInCategory.size
    }
}
