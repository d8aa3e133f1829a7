/*
 * Displays one PDF in a PDFView. The URI comes from the fragment arguments, or from the saved
 * state when the arguments lack it. It is resolved in onViewCreated and saved again in
 * onSaveInstanceState. Each onResume reloads the document from that URI, and load errors are only
 * logged.
 */
package com.im.stealthtalk.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.barteksc.pdfviewer.PDFView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.view_models.eViewModelPreviewPDF

import java.io.File

open class eFragmentPreviewPDF
	: eFragment<Any,eViewModelPreviewPDF>(null,eViewModelPreviewPDF::class.java)
{
	companion object
	{

		private const val BUNDLE_EXTRA_URI = "bundle_extra_uri";
		private const val TAG : String = "eFragmentPreviewPDF";

		@JvmStatic
		fun NewInstance(_pdfUri : Uri) : eFragmentPreviewPDF
		{

			val bundle = Bundle();
			bundle.putParcelable(BUNDLE_EXTRA_URI, _pdfUri);

			val instance = eFragmentPreviewPDF();
			instance.setArguments(bundle);

			return instance;
		}

	}

	private var pdfViewer : PDFView? = null;
	// Stays null when neither the arguments nor the saved state carry the key, and then onResume
	// loads nothing.
	private var pdfUri : Uri? = null;

	override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View?
	{
		eLog.DEBUG(TAG, "[onCreateView]");
		val view: View = _inflater.inflate(R.layout.fragment_preview_pdf, _container, false);
		pdfViewer = view.findViewById(R.id.fragment_preview_pdf_viewer);

		return view;
	}

	override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
	{
		super.onViewCreated(_view, _savedInstanceState);
		eLog.DEBUG(TAG, "[onViewCreated] _savedInstanceState/" + (_savedInstanceState != null));

		Initialize(_savedInstanceState);
	}

	override fun onResume()
	{
		super.onResume();

		eLog.DEBUG(TAG, "[onResume] pdfUri/" + pdfUri);
		if (pdfUri == null)
		{
			return;
		};

		try
		{
			// onResume runs on every return to the foreground, so any document from an earlier
			// load is released before loading again.
			pdfViewer?.recycle();

			var configurator : PDFView.Configurator? = null;
			// A "file" URI with a path is opened through the filesystem, and any other scheme,
			// such as content, goes through fromUri.
			if (pdfUri?.scheme == "file" && pdfUri?.path != null)
			{
				val file = File(pdfUri?.path!!);
				configurator = pdfViewer?.fromFile(file);
			}
			else
			{
				configurator = pdfViewer?.fromUri(pdfUri!!);
			};

			// The configurator is null only when pdfViewer is null, in which case nothing is
			// loaded.
			configurator?.let {cfg ->
				eLog.DEBUG(TAG, "[Initialize] configurator valid - load");
				cfg.enableDoubletap(true);
				cfg.defaultPage(0);
				cfg.spacing(2);
				cfg.load();
			};
		}
		catch (error : Exception)
		{
			eLog.ERROR(TAG, "[Initialize] error/" + error.localizedMessage);
		};
	}

	override fun onSaveInstanceState(_outState: Bundle)
	{
		eLog.DEBUG(TAG, "[onSaveInstanceState]");
		// Stored so that Initialize can recover the URI from saved state when the arguments lack
		// it.
		_outState.putParcelable(BUNDLE_EXTRA_URI, pdfUri);

		super.onSaveInstanceState(_outState);
	}

	private fun Initialize(_savedInstanceState: Bundle?)
	{
		eLog.DEBUG(TAG, "[Initialize]");

		// Arguments take precedence; saved state is used only when arguments lack the key
		pdfUri = if (arguments?.containsKey(BUNDLE_EXTRA_URI) == true)
		{
			requireArguments().getParcelable(BUNDLE_EXTRA_URI)
		}
		else if ((_savedInstanceState != null) &&
			_savedInstanceState.containsKey(BUNDLE_EXTRA_URI))
		{
			_savedInstanceState.getParcelable(BUNDLE_EXTRA_URI)
		}
		else
		{
			null
		};

		eLog.DEBUG(TAG, "[Initialize] pdfUri/" + pdfUri);
	}

}
