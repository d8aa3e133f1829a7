/*
 * Feeds a ViewPager with one chat fragment per uid in chatsQueue, and the fragment at page 0 is
 * the primary chat. Attach binds the pager, installs a transformer that keeps outgoing pages in
 * place under a darkening shadow, and registers a listener that tracks scroll state. When a scroll
 * leaves page 0, the listener flags a shift and, once scrolling goes idle, snaps back to page 0;
 * sync requests made mid-scroll also wait until then. Sync rebuilds every page and tells the
 * listener the uid at the head of the queue, or -1 for an empty queue. Fragment adds, attaches and
 * detaches are batched in one transaction between startUpdate and finishUpdate.
 */
package com.im.stealthtalk.ui.custom_elements.chat_view_pager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat;

import java.util.ArrayList;
import java.util.List;

public class eChatsPagerAdapter extends PagerAdapter
{
    /**
     * Receives the uid of the chat now at the head of the pager, or -1 when there is none; it is
     * called on a change of uid and once when the listener is set.
     */
    public interface OnPrimaryChatChangedListener
    {
        void OnPrimaryChatChanged(int _uid);
    }

    /**
     * Used to find, add, attach and detach chat fragments; every change goes through
     * curTransaction.
     */
    private final FragmentManager fragmentManager;
    private OnPrimaryChatChangedListener primaryChatChangedListener = null;
    /**
     * Last uid sent to the listener, starting at -1; a repeat of this value is not dispatched
     * again.
     */
    private int uid = -1;
    /**
     * The only value carried through saveState and restoreState.
     */
    private boolean foreground = true;
    /**
     * Set when RequestSync arrives while the pager is not idle; the listener runs Sync once
     * scrolling returns to idle.
     */
    private boolean pendingSync = false;
    /**
     * Set when a scroll reports a left-most page other than 0; on idle the pager jumps back to
     * page 0.
     */
    private boolean pendingShift = false;
    /**
     * Open transaction shared by instantiateItem and destroyItem within one update pass;
     * finishUpdate commits it and resets it to null.
     */
    private FragmentTransaction curTransaction = null;
    private eFragmentChat primaryChat = null;
    private eFragmentChat nextChat = null;
    private ViewPager viewPager = null;
    /**
     * Last state from onPageScrollStateChanged; RequestSync runs Sync at once only while this is
     * SCROLL_STATE_IDLE.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Chat uids in page order; index 0 is the primary chat, and the size is the page count.
     */
    private final List<Integer> chatsQueue = new ArrayList<>();

    private final String TAG = "eChatsPagerAdapter";

    public eChatsPagerAdapter(FragmentManager _fragmentManager)
    {
        super();
        fragmentManager = _fragmentManager;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // Only the foreground flag is saved; pages are rebuilt from chatsQueue.
        eChatsPagerState result = new eChatsPagerState();
        result.foreground = this.foreground;
        return result;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Null or foreign state is ignored and the current flag is kept.
        if (!(state instanceof eChatsPagerState)) return;
        this.foreground = ((eChatsPagerState) state).foreground;
    }

    /**
     * Unbinds the attached pager and drops both pending flags, since they belong to that pager's
     * scroll; does nothing when no pager is attached.
     */
    private void Detach()
    {
        if (viewPager == null) return;
        eLog.INSTANCE.DEBUG(TAG, "[Detach]");
        pendingShift = false;
        pendingSync = false;
        // Setting a null adapter makes the ViewPager destroy its current pages through destroyItem
        // and finishUpdate.
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, null);
        viewPager = null;
    }

    /**
     * Applies the current chatsQueue: reports its head uid, or -1 when empty, and if a pager is
     * attached rebuilds every page and jumps to page 0 without animation. Both pending flags are
     * cleared first because this rebuild supersedes them.
     */
    private void Sync()
    {
        eLog.INSTANCE.DEBUG(TAG, "[Sync]");
        pendingSync = false;
        pendingShift = false;

        if (chatsQueue.isEmpty())
        {
            eLog.INSTANCE.DEBUG(TAG, "[Sync] chatsQueue empty");
            DispatchPrimaryChatChanged(-1);
        }
        else
        {
            eLog.INSTANCE.DEBUG(TAG, "[Sync] chatsQueue NOT empty");
            DispatchPrimaryChatChanged(chatsQueue.get(0));
        }

        if (viewPager != null)
        {
            eLog.INSTANCE.DEBUG(TAG, "[Sync] viewPager notify");
            // getItemPosition returns POSITION_NONE, so every page is destroyed and instantiated
            // again, which re-runs the page-0 bookkeeping in instantiateItem.
            notifyDataSetChanged();
            // The jump is not animated, so the primary chat is shown at once.
            viewPager.setCurrentItem(0, false);
        }
    }

    //==============================================================================================
    // eChatsPagerAdapter
    //==============================================================================================

    public void SetPrimaryChatChangedListener(final OnPrimaryChatChangedListener _listener)
    {
        // The new listener is told the last dispatched uid right away, which is -1 if none has
        // been sent yet.
        primaryChatChangedListener = _listener;
        if (primaryChatChangedListener != null)
        {
            eLog.INSTANCE.DEBUG(TAG, "[SetPrimaryChatChangedListener]");
            primaryChatChangedListener.OnPrimaryChatChanged(uid);
        }
    }

    /**
     * Fragment last instantiated at page 0; null until then, and cleared by destroyItem once the
     * queue is empty.
     */
    public eFragmentChat GetPrimaryChat() {
        return primaryChat;
    }

    /**
     * Stores the flag only when it changes; the stored value is what saveState persists.
     */
    public void SetForeground(boolean _foreground)
    {
        if (foreground == _foreground) return;
        eLog.INSTANCE.DEBUG(TAG, "[SetForeground] nextChat = null");
        foreground = _foreground;
        if (primaryChat != null)
        {
            eLog.INSTANCE.DEBUG(TAG, "[SetForeground] primarychat");
        }
    }

    /**
     * Detaches the previous pager first so two pagers are never bound at once; passing null only
     * detaches. setAdapter then starts instantiating pages from chatsQueue.
     */
    public void Attach(final ViewPager _viewPager)
    {
        Detach();
        if (_viewPager == null) return;
        eLog.INSTANCE.DEBUG(TAG, "[Attach]");
        viewPager = _viewPager;
        viewPager.setAdapter(this);
        viewPager.setPageTransformer(false, transformer);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * While the user drags or the pager settles, the sync is only flagged; the page-change
     * listener runs it when the state returns to idle.
     */
    public void RequestSync()
    {
        eLog.INSTANCE.DEBUG(TAG, "[RequestSync]");
        if (scrollState != ViewPager.SCROLL_STATE_IDLE)
        {
            eLog.INSTANCE.DEBUG(TAG, "[RequestSync] not idle");
            pendingSync = true;
            return;
        }
        Sync();
    }

    /**
     * Reads the queue head directly rather than the dispatched uid, so it can differ from the
     * listener's last value until Sync runs.
     */
    public int GetPrimaryChatUid()
    {
        if (chatsQueue.isEmpty()) return -1;
        else return chatsQueue.get(0);
    }

    //==============================================================================================
    // ViewPager.PageTransformer transformer
    //==============================================================================================

    private final ViewPager.PageTransformer transformer = (@NonNull View page, float position) -> {
        @Nullable View shadow = page.findViewById(R.id.fragment_chat_shadow);
        if (shadow == null) return;
        // Position is relative to the current page, negative for a page leaving to the left. At
        // -0.25 the shadow alpha is 0.25 and the page is shifted right by a quarter of its width,
        // which cancels the pager's own -0.25 width slide, so the page stays in place while the
        // next one moves in.
        if (position < 0)
        {
            float abspos = -position;
            shadow.setAlpha(abspos);
            page.setTranslationX(abspos * page.getWidth());
        }
        else
        {
            // Resets alpha and offset a page kept from an earlier negative position.
            shadow. setAlpha(0);
            page.setTranslationX(0);
        }
    };

    //==============================================================================================
    // ViewPager.OnPageChangeListener pageChangeListener
    //==============================================================================================

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // position is the left-most visible page, so dragging toward page 1 keeps it at 0; the
            // shift is flagged only once page 1 or a later page becomes left-most.
            if (position == 0) return;
            pendingShift = true;
        }

        @Override
        public void onPageSelected(int position)
        {

        }

        @Override
        public void onPageScrollStateChanged(int _state)
        {
            // Repeated states are ignored so the idle handling runs once per change.
            if (scrollState == _state) return;
            eLog.INSTANCE.DEBUG(TAG, "[onPageScrollStateChanged] _state/" + _state);
            scrollState = _state;
            if (scrollState == ViewPager.SCROLL_STATE_IDLE)
            {
                if (pendingShift)
                {
                    eLog.INSTANCE.DEBUG(TAG, "[onPageScrollStateChanged]");
                    // After the user has moved past the primary chat, selection in it is turned
                    // off and the pager snaps back to page 0 without animation.
                    primaryChat.DisableSelection();
                    viewPager.setCurrentItem(0, false);
                }
                // A sync requested mid-drag runs now, also when the drag ended back on page 0.
                eLog.INSTANCE.DEBUG(TAG, "[onPageScrollStateChanged] pendingSync/" + pendingSync);
                if (pendingSync) Sync();
            }
        }
    };

    //==============================================================================================
    // PagerAdapter implementation
    //==============================================================================================

    @Override
    public int getCount() {
        // One page per queued uid; 0 when the queue is empty.
        return chatsQueue.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // Each page object is the fragment returned by instantiateItem, matched through its root
        // view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container)
    {
        // Fragments are added into the container by its id, so a pager without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
    }

    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] _position/" + position);

        // Opens the batch transaction on first use; every item handled in this pass shares it
        // until finishUpdate.
        if (curTransaction == null) curTransaction = fragmentManager.beginTransaction();

        int contactUid = chatsQueue.get(position);
        // The tag joins the container id and the contact uid, e.g. container 7 and uid 42 give
        // listat:chatpager:7:42, so a chat that returns finds its detached fragment.
        String name = MakeFragmentName(container.getId(), contactUid);
        eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] uid/" + contactUid + ", name/" + name);

        eFragmentChat primarychatfragment = (eFragmentChat) fragmentManager.findFragmentByTag(name);
        // A fragment found by tag is re-attached; otherwise a new fragment gets the uid in its
        // arguments and is added under the tag.
        if (primarychatfragment != null)
        {
            eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] attach");
            curTransaction.attach(primarychatfragment);
        }
        else
        {
            eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] create new fragment for chat");
            Bundle args = new Bundle();
            int uid = chatsQueue.get(position);
            args.putInt("bundle_extra_ab_record_uid", uid);
            primarychatfragment = new eFragmentChat();
            primarychatfragment.setArguments(args);
            curTransaction.add(container.getId(), primarychatfragment, name);
        }

        // Page 0 becomes the primary chat; the listener is called only when the fragment object
        // differs, and DispatchPrimaryChatChanged further drops a repeated uid.
        if (position == 0)
        {
            eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] pos = 0");
            eFragmentChat oldPrimarychatfrgment = primaryChat;
            primaryChat = primarychatfragment;
            if (oldPrimarychatfrgment != primaryChat)
            {
                eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] pos = 0 preprimary chat");
                DispatchPrimaryChatChanged(contactUid);
            }
        }
        else if (position == 1)
        {
            eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] pos = 1");
            // Keeps the fragment next in line after the primary chat.
            nextChat = primarychatfragment;
        }
        else
        {
            eLog.INSTANCE.DEBUG(TAG, "[instantiateItem] pos > 1");
        }

        return primarychatfragment;
    }

    @Override
    @SuppressLint("CommitTransaction")
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        eLog.INSTANCE.DEBUG(TAG, "[destroyItem] pos/" + position);

        if (curTransaction == null) curTransaction = fragmentManager.beginTransaction();

        // Detach rather than remove keeps the fragment in the manager under its tag, so
        // instantiateItem can attach it again.
        curTransaction.detach((Fragment) object);

        // References are dropped only when the queue can no longer hold them: nextChat when one
        // uid remains, primaryChat when none do.
        if (nextChat == object && chatsQueue.size() == 1)
        {
            eLog.INSTANCE.DEBUG(TAG, "[destroyItem] nextChat = null");
            nextChat = null;
        }

        if (primaryChat == object && chatsQueue.isEmpty())
        {
            eLog.INSTANCE.DEBUG(TAG, "[destroyItem] primaryChat = null");
            primaryChat = null;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // Every page is reported as gone so notifyDataSetChanged rebuilds all of them; fragments
        // are still reused through their tags.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container)
    {
        if (curTransaction != null)
        {
            eLog.INSTANCE.DEBUG(TAG, "[finishUpdate]");
            // Commits synchronously so the fragments are in place before the pager continues, and
            // allows state loss so a commit after the host saved its state does not throw.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    //==============================================================================================
    // private methods
    //==============================================================================================

    private void DispatchPrimaryChatChanged(int _uid)
    {
        // The uid is recorded even with no listener, so a listener set later receives it at once.
        if (uid == _uid) return;
        eLog.INSTANCE.DEBUG(TAG, "[DispatchPrimaryChatChanged] uid/" + _uid);
        uid = _uid;
        if (primaryChatChangedListener == null) return;
        eLog.INSTANCE.DEBUG(TAG, "[DispatchPrimaryChatChanged]");
        primaryChatChangedListener.OnPrimaryChatChanged(_uid);
    }

    //==============================================================================================
    // private helpers
    //==============================================================================================

    private static String MakeFragmentName(int viewId, int index)
    {
        // Called with the contact uid, so a tag stays with a chat wherever it sits in the queue.
        return "listat:chatpager:" + viewId + ":" + index;
    }

    /**
     * Parcelable holding only the foreground flag, written as one byte: 1 for true, 0 for false.
     */
    private static class eChatsPagerState implements Parcelable
    {
        private boolean foreground;

        private eChatsPagerState() {}

        private eChatsPagerState(Parcel in)
        {
            // Any byte other than 1 restores false.
            foreground = in.readByte() == 1;
        }

        public static final Creator<eChatsPagerState> CREATOR = new Creator<eChatsPagerState>() {
            @Override
            public eChatsPagerState createFromParcel(Parcel in) {
                return new eChatsPagerState(in);
            }

            @Override
            public eChatsPagerState[] newArray(int size) {
                return new eChatsPagerState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (foreground ? 1 : 0));
        }
    }
}
