/*
 * Renders one in-app notification row. The constructor finds the icon and text views once and
 * sends row taps to the action listener by position. Bind runs for each item and applies its
 * background, its icon or an animated progress indicator, its localized text and its text color.
 */
package com.im.stealthtalk.ui.recyclerviews.items.in_app_notification

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationRecyclerItem

class eInAppNotificationHolder:
    eViewHolder<eInAppNotificationRecyclerItem, eInAppNotificationHolder.eActionListener>
{
    private val imageView: AppCompatImageView
    private val textView : TextView

    constructor(
        _itemView: View,
        _actionListener: eActionListener
    ): super(_itemView, _actionListener)
    {
        imageView = itemView.findViewById(R.id.notification_in_app_icon)
        textView  = itemView.findViewById(R.id.notification_in_app_text)

        itemView.setOnClickListener {
            val position = adapterPosition
            // adapterPosition is NO_POSITION while the row is being removed or an adapter update
            // is pending, so such taps are dropped and the listener never gets an invalid index.
            if (position != RecyclerView.NO_POSITION)
                GetActionListener().OnItemClick(position)
        }
    }

    override fun Bind(_item: eInAppNotificationRecyclerItem)
    {
        super.Bind(_item)

        itemView.setBackgroundResource(_item.BackgroundColorResourceId())

        // Progress items show the shared animated drawable instead of ImageResourceId, which the
        // progress items shown here return as 0.
        if (_item.IsProgress())
        {
            imageView.setImageResource(R.drawable.notification_in_app_progress_animated)
            val drawable = imageView.drawable
            // The animation has to be started explicitly, and a drawable that is not Animatable is
            // just shown as a still image.
            if (drawable is Animatable)
                (drawable as Animatable).start()
        }
        else imageView.setImageResource(_item.ImageResourceId())

        textView.text = _item.NotificationText()
        // NotificationTextColor returns a color resource id, so it is turned into an actual color
        // through the view's context.
        textView.setTextColor(ContextCompat.getColor(textView.context, _item.NotificationTextColor()))
    }

    interface eActionListener
    {
        fun OnItemClick(_position: Int)
    }
}
