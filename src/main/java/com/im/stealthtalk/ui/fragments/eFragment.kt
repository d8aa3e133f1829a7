/*
 * Base fragment that gets a view model of the given class in onAttach and registers it. When a
 * listener class is given, it also takes the parent fragment or the host context as the listener.
 * Both are dropped in onDetach, where the view model is unregistered. Once the view exists it
 * observes the view model's localization, authorization-request and authorization-update data for
 * the view's lifetime. It also calls OnLocalizationUpdated once itself, so subclasses only
 * override the hooks. GetViewModel and GetActionListener need onAttach to have run first.
 */
package com.im.stealthtalk.ui.fragments

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.view_models.eViewModel

abstract class eFragment<eActionListener, eViewModelType : eViewModel>
(private val actionClazz : Class<eActionListener>?, private val viewModelClazz : Class<eViewModelType>)
	: Fragment() {
	/**
	 * No listener is looked up with this constructor, so GetActionListener throws a
	 * NullPointerException for such fragments.
	 */
	constructor(viewModelClass : Class<eViewModelType>) : this(null, viewModelClass)
	private var viewModel : eViewModelType? = null
	private var actionListener : eActionListener? = null

	override fun onAttach(_context: Context) {
		super.onAttach(_context)

		eLog.DEBUG(this::class.java.simpleName, "[onAttach]")

		viewModel = ViewModelProvider(this).get(viewModelClazz)
		viewModel!!.Register()

		// The parent fragment is checked before the context, so an implementing parent fragment
		// takes precedence over the activity. If neither implements the interface, attaching fails
		// with ClassCastException.
		actionClazz?.let {
			actionListener =
				if (it.isInstance(parentFragment)) {
					parentFragment as eActionListener
				} else if (it.isInstance(_context)) {
					_context as eActionListener
				} else {
					null
				}

			if (actionListener == null) {
				throw ClassCastException(StringBuilder().append("Parent must inherit from ").append(it).toString())
			}
		}
	}

	override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
		super.onViewCreated(_rootView, _savedInstanceState)

		// This is normally true, because onAttach sets the view model before the view is created.
		if (IsViewModelConstructed()) {
			viewModel?.let { viewModel ->
				viewModel.GetLczEventData().observe(viewLifecycleOwner) { OnLocalizationUpdated() }

				viewModel.GetAuthRequestUiEvent().SetObserver(viewLifecycleOwner) { eUtilsAuthorization.AuthorizationStartDialog(this) }
				viewModel.GetAuthEventData().SetObserver(viewLifecycleOwner) { OnAuthorizationUpdate(_authorizationUpdate = it) }
			}
		}

		// This runs whether or not a view model exists, so subclasses fill their texts at least
		// once when the view is created.
		OnLocalizationUpdated()
	}

	override fun onDetach() {
		eLog.DEBUG(this::class.java.simpleName, "[onDetach]")

		super.onDetach()

		actionListener = null
		// The view model is unregistered only after super.onDetach has run.
		viewModel?.Unregister()
	}

	protected fun Finish() {
		activity?.finish()
	}

	protected fun SetText(_resourceId : Int, _text : SpannableStringBuilder) {
		view?.findViewById<TextView>(_resourceId)?.let {
			it.text = _text
		}
	}

	protected open fun OnLocalizationUpdated() {}
	protected open fun OnAuthorizationUpdate(_authorizationUpdate: eEventAuthorizationUpdate) {}

	fun IsViewModelConstructed() : Boolean {
		return viewModel != null
	}

	fun GetViewModel() : eViewModelType {
		return viewModel!!
	}

	fun GetActionListener() : eActionListener {
		return actionListener!!
	}
}
