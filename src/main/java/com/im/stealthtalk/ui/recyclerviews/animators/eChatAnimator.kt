package com.im.stealthtalk.ui.recyclerviews.animators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil
import kotlin.math.roundToInt

class eChatAnimator(private val containerView: View,     // Container of the message balloon
                    private val textView: TextView?, // TextView showing the message text
                    private val destText:String, // The new string into which the TextView text will change
                    private val initialBalloonSize: Size, // Initial Balloon size
                    private val additionalHeight: Int) { // Extra height added to the container

    companion object {
        private const val TAG = "eChatAnimator"
    }

    // Measured size of the text view holding the destination text
    private var destBalloonSize: Size? = null

    private val animatorSizeListener = object: AnimatorListenerAdapter() {

        override fun onAnimationEnd(_animator: Animator) {
            // Cancel() clears isStarted before it cancels this animator, and cancelling also fires
            // onAnimationEnd. This check keeps a cancelled run from starting the text phase.
            if (!isStarted)
                return

            RestoreSize()

            AnimateTextChange()
        }
    }

    private var balloonSizeAnimator: ValueAnimator? = null
    private var textChangeTimer: Timer? = null
    private var animationEndTimer: Timer? = null

    // *** The lowest progressive index that was processed. Starts at -1 to start out with the 0th index
    private var processedIndex = -1

    // *** The maximum number of real characters written per refresh
    private var refreshToRealMaxCount = 0

    /**
     * Only letters are scrambled. Spaces and punctuation stay in place, so the scrambled text
     * wraps like the destination text.
     */
    private var currentString = GetInitialString()

    // How many dummy replacements should be done for each real replacement.
    private var dummyReplacesPerChar = 0.0
    private var currentDummyProbability = 0.0
    private var dummyReplaceCountLeft = 0

    // The duration of the TextView.text change phase, i.e. after the 500 ms ZoomIn
    private val textChangeDuration: Long

    // How many times does the TextView.text  need to be refreshed with new data so that it randomly scrolls on refresh for the entire duration
    private val textChangeRefreshCount: Long

    // Total duration of the animations
    private val animationDurationTotal: Long

    private var isStarted = false

    fun Cancel() {
        // Nothing to cancel
        if (!isStarted)
            return

        isStarted = false

        if (textChangeTimer != null) {
            textChangeTimer!!.cancel()
            textChangeTimer = null
        }

        if (animationEndTimer != null) {
            animationEndTimer!!.cancel()
            animationEndTimer = null
        }

        if (balloonSizeAnimator != null) {
            balloonSizeAnimator!!.cancel()
            balloonSizeAnimator = null
        }

        RestoreSize()

        RestoreText()
    }

    // Must be called from UI Thread
    fun Start() {
        // A previous run is stopped first, and its size and text are restored before the new run
        // starts.
        Cancel()

        processedIndex = -1
        currentString = GetInitialString()
        InitSpeedProperties()

        isStarted = true

        StartAnimations()
    }

    init {
        // The text change duration is capped for texts longer than 128 characters
        textChangeDuration = if (destText.length > 128) 3 * 1000L else (300L + destText.length.toDouble() / 128 * 2700L).toLong()
        // One refresh per 16 ms timer tick. For 64 characters the duration is 300 + 0.5 * 2700 =
        // 1650 ms, which gives 103 refreshes.
        textChangeRefreshCount = textChangeDuration / 16
        // This is the 500 ms size animation, plus the text phase, plus 1000 ms of slack. When it
        // runs out, the end timer cancels whatever is still running.
        animationDurationTotal = 500 + textChangeDuration + 1000

        CalculateDestBalloonSize()

        InitSpeedProperties()
    }

    private fun InitSpeedProperties() {
        // currentString always has destText's length. With more refreshes than characters, one
        // real character is written per refresh and the extra refreshes become dummy frames. For
        // 64 characters and 103 refreshes, dummyReplacesPerChar is 39 / 64, about 0.61.
        if (textChangeRefreshCount > currentString.length) {
            refreshToRealMaxCount = 1

            // Number of dummy replacements per real character
            dummyReplacesPerChar =  (textChangeRefreshCount - currentString.length).toDouble() /
                                            GetDestStringLength()

            // We take the Left one for each iteration and add the percentage. Once that value
            // exceeds 1, the same total probability of the dummy replacements will be calculated
            currentDummyProbability = dummyReplacesPerChar
            TruncDummyReplaceLeft()
        } else
            refreshToRealMaxCount = ceil(currentString.length.toDouble() / textChangeRefreshCount).toInt()
    }

    private fun StartAnimations() {

        // The container takes its final height up front. The text view then grows inside it during
        // the width animation.
        containerView.layoutParams.height = destBalloonSize!!.height + additionalHeight
        containerView.requestLayout()

        val animator = ValueAnimator.ofInt(initialBalloonSize.width, destBalloonSize!!.width)
        balloonSizeAnimator = animator
        balloonSizeAnimator!!.duration = 500
        balloonSizeAnimator!!.interpolator = DecelerateInterpolator(1.5f)
        balloonSizeAnimator!!.addUpdateListener {
            if (!animator.isStarted)
                return@addUpdateListener

            AnimateSize()
        }
        balloonSizeAnimator!!.addListener(animatorSizeListener)
        balloonSizeAnimator!!.start()

        animationEndTimer = Timer()
        animationEndTimer!!.schedule(object: TimerTask() {
            override fun run() {
                if (textView != null)
                    // TimerTask runs off the UI thread, so Cancel() is posted to the view. With a
                    // null textView the run is never ended by this timer.
                    textView.post { Cancel() }
            }
        }, animationDurationTotal)
    }

    private fun AnimateSize() {
        val value = balloonSizeAnimator!!.animatedValue as Int

        // Height follows the same progress as width, scaled between the initial and measured
        // heights.
        val progressRate = balloonSizeAnimator!!.animatedFraction.toDouble()

        val layoutParams = textView?.layoutParams

        layoutParams?.width = value
        layoutParams?.height = initialBalloonSize.height + ((destBalloonSize!!.height - initialBalloonSize.height) * progressRate).roundToInt()

        textView?.layoutParams = layoutParams
    }

    private fun AnimateTextChange()
    {
        textView?.text = currentString

        textChangeTimer = Timer()

        val timerTask = object: TimerTask() {
            override fun run() {
                // Text updates are posted to the UI thread
                if (textView == null)
                    return
                textView.post {
                    // Frames posted before Cancel() can still arrive afterwards. This check drops
                    // them so the restored text is not overwritten.
                    if (!isStarted)
                        return@post

                    DoReplaceWork()
                }
            }
        }

        textChangeTimer!!.scheduleAtFixedRate(timerTask, 0, 16L)
    }

    private fun DoReplaceWork() {

        // *** The whole message has already been processed
        if (processedIndex >= GetDestStringLength() - 1) {
            textChangeTimer!!.cancel()
            OnAnimationEnd()
            return
        }

        val resultText: StringBuilder = StringBuilder(currentString)

        var realChangeCount = 0

        if (DoDummyReplaces(resultText))
            realChangeCount = DoRealChanges(resultText)

        RandomizeTail(resultText, realChangeCount)

        currentString = resultText.toString()

        textView?.text = currentString
    }

    // Measures the destination size for the chat message
    // Assumes the visibility is initially set to VISIBLE
    private fun CalculateDestBalloonSize() {

        if (textView == null)
            return

        // Set text to the destination text so that it can measure the actual destination length
        // while having the original autostretch properties
        textView.visibility = View.INVISIBLE
        textView.text = destText
        // The view is measured without constraints while it holds destText, so the destination
        // size does not depend on the parent.
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        destBalloonSize = Size(textView.measuredWidth, textView.measuredHeight)

        // Set content to empty string and visibility to visible in preparation for the ZoomIn animation
        textView.text = ""
        textView.visibility = View.VISIBLE
    }

    // Performs dummy replaces to the character after the last processed index.
    // Returns false if dummy replaces were still pending in this frame, otherwise true
    private fun DoDummyReplaces(resultText: StringBuilder): Boolean {

        // While dummy frames are pending, this returns false, so that frame writes no real
        // character.
        if (dummyReplaceCountLeft > 0) {

            // The next item is outside the currently processed range - the next value needs to be refreshed first
            if (processedIndex + 1 < GetDestStringLength()) {
                if (destText[processedIndex + 1].isLetter())
                    resultText.setCharAt(processedIndex + 1, GetRandomChar())
                dummyReplaceCountLeft--

                if (dummyReplaceCountLeft == 0)
                    // Only the fractional part is kept. This way the leftover probability carries
                    // over to the next character.
                    currentDummyProbability %= 1
            }

            return false
        }

        currentDummyProbability += dummyReplacesPerChar

        // Dummy frames are granted only after the accumulated probability goes strictly past 1.
        // Only its integer part becomes the frame count.
        if (currentDummyProbability > 1)
            TruncDummyReplaceLeft()

        return true
    }

    // Performs real changes to the underlying text
    private fun DoRealChanges(resultText: StringBuilder): Int {
        // Write real values into the template till we reach the limit of how many characters we can replace at once
        var realChangeCount: Int = 0
        while (realChangeCount < refreshToRealMaxCount &&
                processedIndex + 1 < GetDestStringLength()) {
            val realValue = destText[++processedIndex]
            resultText.setCharAt(processedIndex, realValue)
            realChangeCount++
        }

        return realChangeCount
    }

    // Randomizes the letters among the next 4 - realChangeCount characters
    private fun RandomizeTail(resultText: StringBuilder, realChangeCount: Int) {
        var i = 1
        // Up to 4 characters past the processed index are rescrambled. Each real character written
        // this frame reduces that by one.
        while (i < 5 - realChangeCount && processedIndex + i < GetDestStringLength()) {
            if (destText[processedIndex + i].isLetter())
                resultText.setCharAt(processedIndex + i, GetRandomChar())
            ++i
        }
    }

    // Updates dummyReplaceCountLeft with the integer part of currentDummyProbability
    private fun TruncDummyReplaceLeft() {
        dummyReplaceCountLeft = currentDummyProbability.toInt()
    }

    private fun GetInitialString(): String {
        val builder = StringBuilder(destText.length)
        for (c in destText) {
            if (c.isLetter())
                builder.append(GetRandomChar())
            else
                builder.append(c)
        }
        return builder.toString()
    }

    private fun GetDestStringLength(): Int {
        return destText.length
    }

    private fun GetRandomChar(): Char {
        // Values 0 to 25 map to 'A'..'Z' and 26 to 51 map to 'a'..'z'.
        val charPos = (Math.random() * 52).toInt()
        return ((if (charPos < 26) 'A' else 'a') + charPos % 26)
    }

    private fun OnAnimationEnd() {

        animationEndTimer?.cancel()

        RestoreText()

        isStarted = false
    }

    private fun RestoreText() {

        // The underlying textView is null, nothing to restore
        if (textView == null)
            return

        // Setting the text again is skipped when it already matches.
        if (destText.contentEquals(textView.text))
            return

        textView.text = destText
    }

    private fun RestoreSize() {
        textView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        textView?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        textView?.requestLayout()

        containerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        containerView.requestLayout()
    }
}
