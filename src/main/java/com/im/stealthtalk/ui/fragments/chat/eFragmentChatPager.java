/*
 * Hosts a paged list of chat fragments in a ViewPager built in code and driven by
 * eChatsPagerAdapter. Commands from the parent (info toggle, delete, copy, forward, clearing
 * selection) go to whichever chat the adapter reports as primary, and do nothing when there is
 * none. Selection changes reported by child chats and primary-chat changes from the adapter are
 * passed up to the parent's eActionListener. Each emission of the view model's sync data asks the
 * adapter to resync. The adapter exists only from onViewCreated on, so the public commands must
 * not be called before then.
 */
package com.im.stealthtalk.ui.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.im.stealthtalk.ui.custom_elements.chat_view_pager.eChatsPagerAdapter;
import com.im.stealthtalk.ui.fragments.eFragment;
import com.im.stealthtalk.ui.view_models.chat.eViewModelChatPager;

public class eFragmentChatPager extends eFragment<eFragmentChatPager.eActionListener, eViewModelChatPager> implements eFragmentChat.eActionListener {
    public interface eActionListener {
        void OnClose();
        void OnSelectionChange(int selected);
        void OnChatChanged(int uid);
    }

    private ViewPager chatsPager = null;
    private eChatsPagerAdapter chatsPagerAdapter = null;

    public eFragmentChatPager() {
        super(eActionListener.class, eViewModelChatPager.class);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The pager is the whole view, and its overscroll effect is turned off.
        chatsPager = new ViewPager(inflater.getContext());
        chatsPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        return chatsPager;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle so the observer is dropped with the view; the emitted value
        // is ignored and any emission triggers a resync.
        GetViewModel().GetSyncLiveData().observe(getViewLifecycleOwner(), o -> OnSync());

        // Uses the child fragment manager so the chat pages are nested inside this fragment.
        chatsPagerAdapter = new eChatsPagerAdapter(getChildFragmentManager());
        chatsPagerAdapter.Attach(chatsPager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than at creation, because the adapter only exists once onViewCreated has
        // run; it reports the new primary chat's uid to the parent.
        chatsPagerAdapter.SetPrimaryChatChangedListener(uid -> GetActionListener().OnChatChanged(uid));
    }

    @Override
    public void OnSelectionChange(final int selected) {
        GetActionListener().OnSelectionChange(selected);
    }

    public void OpenChat(final int uid) {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.DisableSelection();
        }
    }

    public void SetForeground(final boolean foreground) {
        chatsPagerAdapter.SetForeground(foreground);
    }

    public void ToggleInfo() {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.ToggleInfo();
        }
    }

    public void Delete() {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.Delete();
        }
    }

    public void Copy() {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.Copy();
        }
    }

    public void Forward() {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.Forward();
        }
    }

    public void DisableSelection() {
        final eFragmentChat primaryChat = chatsPagerAdapter.GetPrimaryChat();
        if (primaryChat != null) {
            primaryChat.DisableSelection();
        }
    }

    public int GetPrimaryChatUid() {
        return chatsPagerAdapter.GetPrimaryChatUid();
    }

    private void OnSync() {
        chatsPagerAdapter.RequestSync();
    }
}
