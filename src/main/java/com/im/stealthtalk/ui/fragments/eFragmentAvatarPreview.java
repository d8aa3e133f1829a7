/*
 * Loads an image from a source URI into a zoomable view, lets the user crop it, and saves the crop
 * to a destination URI; both URIs come from the host listener. An int state decides what is
 * visible: 0 not started, 1 loading, 2 saving, 3 loaded, -1 failed. The state is saved and
 * restored across recreation. Loading and saving run as async tasks held in static fields, so a
 * recreated fragment can find them again. onResume reattaches the finish listeners and onPause
 * calls Release; the tasks are cancelled in onDestroy only when the activity is finishing.
 */
package com.im.stealthtalk.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.ui.custom_elements.zoom_view.eImageViewAvatarPreview;
import com.im.stealthtalk.ui.utils.async_tasks.eImageLoaderTask;
import com.im.stealthtalk.ui.utils.async_tasks.eSaveImageTask;
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask;
import com.im.stealthtalk.ui.utils.async_tasks.generic.eFinishListener;
import com.im.stealthtalk.ui.view_models.eViewModel;

import java.util.Objects;

public class eFragmentAvatarPreview
        extends eFragment<eFragmentAvatarPreview.eAvatarPreviewActionListener, eViewModel>
{
    public interface eAvatarPreviewActionListener {
        Uri GetImageSource();

        Uri GetImageDestination();

        void OnImageSaved();
    }

    /**
     * Static so that a running task outlives a fragment instance destroyed by recreation; each
     * field holds at most one task of its kind.
     */
    private static eImageLoaderTask imageLoaderTask = null;
    private static eSaveImageTask saveImageTask = null;

    /**
     * Kept as fields so onResume can hand these same listener objects to tasks found in the static
     * fields.
     */
    private final eFinishListener<Bitmap> prepareImageListener = new eFinishListener<Bitmap>() {
        @Override
        public void OnResult(final eAsyncTask<?, ?, Bitmap> task, final Bitmap result) {
            // A null bitmap counts as a failed load.
            if (result != null) {
                OnPrepared(result);
            } else {
                Fail();
            }

            // The field is cleared after any outcome, so later lifecycle calls find no task to
            // reattach or cancel.
            imageLoaderTask = null;
        }

        @Override
        public void OnCanceled(@Nullable final eAsyncTask<?, ?, ?> task) {
            Fail();
            imageLoaderTask = null;
        }
    };

    private final eFinishListener<Boolean> saveImageListener = new eFinishListener<Boolean>() {
        @Override
        public void OnResult(final eAsyncTask<?, ?, Boolean> task, final Boolean result) {
            if (result) {
                GetActionListener().OnImageSaved();
            } else {
                Fail();
            }

            // The save task is dropped whether or not the write succeeded.
            saveImageTask = null;
        }

        @Override
        public void OnCanceled(@Nullable final eAsyncTask<?, ?, ?> task) {
            Fail();
            saveImageTask = null;
        }
    };

    /**
     * Read back in onCreateView, before onViewCreated applies it to the views and
     * onActivityCreated decides whether to load.
     */
    private int state = 0;

    /**
     * Exists only once the options menu is created, which can happen after state changes; every
     * update therefore null-checks it, and onCreateOptionsMenu applies the current state itself.
     */
    @Nullable
    private MenuItem doneItem = null;

    @Nullable
    private eImageViewAvatarPreview zoomImageView = null;

    @Nullable
    private View progressView = null;

    @Nullable
    private TextView labelView = null;

    public eFragmentAvatarPreview() {
        super(eAvatarPreviewActionListener.class, eViewModel.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_avatar_preview, container, false);

        zoomImageView = view.findViewById(R.id.fragment_avatar_preview_image_view);
        progressView = view.findViewById(R.id.fragment_avatar_progress);
        labelView = view.findViewById(R.id.fragment_avatar_label);

        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("KEY_STATE", 0);
        }

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilds visibility from a restored state: -1 shows the error label, 1 and 2 show the
        // progress view, and 3 shows the image view; 0 keeps the layout's defaults.
        switch (state) {
            case -1:
                Objects.requireNonNull(zoomImageView).setVisibility(View.GONE);
                Objects.requireNonNull(progressView).setVisibility(View.GONE);
                Objects.requireNonNull(labelView).setVisibility(View.VISIBLE);

                if (doneItem != null) {
                    doneItem.setVisible(false);
                }

                break;
            case 1:
            case 2:
                Objects.requireNonNull(zoomImageView).setVisibility(View.GONE);
                Objects.requireNonNull(progressView).setVisibility(View.VISIBLE);
                Objects.requireNonNull(labelView).setVisibility(View.GONE);

                if (doneItem != null) {
                    doneItem.setVisible(false);
                }

                break;
            case 3:
                Objects.requireNonNull(zoomImageView).setVisibility(View.VISIBLE);
                Objects.requireNonNull(progressView).setVisibility(View.GONE);
                Objects.requireNonNull(labelView).setVisibility(View.GONE);

                if (doneItem != null) {
                    doneItem.setVisible(false);
                }

                break;
            default:
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading starts on first creation and again for a restored loaded state, as the bitmap
        // is not kept. A restored loading or saving state continues its task instead.
        if (state == 0 || state == 3) {
            Prepare();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_STATE", state);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A restored loading or saving state picks up the old instance's task through the static
        // field; if no task remains, the operation cannot continue and ends in failure.
        if (state == 1) {
            if (imageLoaderTask != null) {
                imageLoaderTask.SetFinishListener(prepareImageListener);
            } else {
                Fail();
            }
        } else if (state == 2) {
            if (saveImageTask != null) {
                saveImageTask.SetFinishListener(saveImageListener);
            } else {
                Fail();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each pause calls Release on the running task, and the next onResume sets its finish
        // listener again.
        if (state == 1) {
            if (imageLoaderTask != null) {
                imageLoaderTask.Release();
            }
        } else if (state == 2) {
            if (saveImageTask != null) {
                saveImageTask.Release();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final Activity activity = getActivity();

        // A destroy while the activity is not finishing is a recreation, so the tasks keep running
        // for the next instance; otherwise they are cancelled and the fields cleared.
        if (activity == null || activity.isFinishing()) {
            if (saveImageTask != null) {
                saveImageTask.cancel(false);
                saveImageTask = null;
            }

            if (imageLoaderTask != null) {
                imageLoaderTask.cancel(false);
                imageLoaderTask = null;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        inflater.inflate(R.menu.avatar_preview, menu);

        final SpannableStringBuilder builder = new SpannableStringBuilder(
                eLocalizationControl.Get("done"));

        // The span covers the whole title, from 0 to its length, so the entire done label takes
        // the icon color.
        builder.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.primary_icon)), 0,
                builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        doneItem = menu.findItem(R.id.menu_avatar_preview_done);
        doneItem.setTitle(builder);
        // Shown only when an image is loaded, matching state 3.
        doneItem.setVisible(state == 3);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (item.getItemId() == R.id.menu_avatar_preview_done) {
            Save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void Save() {
        final Uri destination = GetActionListener().GetImageDestination();

        if (destination == null) {
            Fail();
            return;
        }

        // State moves to saving before the crop is taken, so a null crop goes straight to -1
        // through Fail.
        state = 2;
        Objects.requireNonNull(progressView).setVisibility(View.VISIBLE);
        Objects.requireNonNull(zoomImageView).setVisibility(View.GONE);
        Objects.requireNonNull(labelView).setVisibility(View.GONE);

        if (doneItem != null) {
            doneItem.setVisible(false);
        }

        final Bitmap bitmap = zoomImageView.GetCroppedBitmap();

        if (bitmap == null) {
            Fail();
            return;
        }

        saveImageTask = new eSaveImageTask(bitmap, destination);
        saveImageTask.SetFinishListener(saveImageListener);
        saveImageTask.execute();
    }

    private void Prepare() {
        // A null source fails at once, leaving state at -1 without starting a task.
        final Uri source = GetActionListener().GetImageSource();

        if (source == null) {
            Fail();
            return;
        }

        // Setting state 1 here is what makes onPause and onResume track the new loader task.
        state = 1;
        Objects.requireNonNull(progressView).setVisibility(View.VISIBLE);
        Objects.requireNonNull(zoomImageView).setVisibility(View.GONE);
        Objects.requireNonNull(labelView).setVisibility(View.GONE);

        if (doneItem != null) {
            doneItem.setVisible(false);
        }

        imageLoaderTask = new eImageLoaderTask(source);
        imageLoaderTask.SetFinishListener(prepareImageListener);
        imageLoaderTask.execute();
    }

    /**
     * Shared by every error path: a missing URI, a null bitmap or crop, a false save result, a
     * cancelled task, or a task lost across recreation.
     */
    private void Fail() {
        state = -1;
        Objects.requireNonNull(progressView).setVisibility(View.GONE);
        Objects.requireNonNull(zoomImageView).setVisibility(View.GONE);
        Objects.requireNonNull(labelView).setVisibility(View.VISIBLE);

        if (doneItem != null) {
            doneItem.setVisible(false);
        }
    }

    /**
     * Only a loaded image turns on the done item, because Save crops from the image view.
     */
    private void OnPrepared(final Bitmap bitmap) {
        state = 3;
        Objects.requireNonNull(progressView).setVisibility(View.GONE);
        Objects.requireNonNull(labelView).setVisibility(View.GONE);
        Objects.requireNonNull(zoomImageView).setVisibility(View.VISIBLE);
        zoomImageView.setImageBitmap(bitmap);

        if (doneItem != null) {
            doneItem.setVisible(true);
        }
    }

    @Override
    protected void OnLocalizationUpdated() {
        super.OnLocalizationUpdated();
        // The label only ever shows the failure text, so it is set on every localization update
        // whatever the state.
        Objects.requireNonNull(labelView).setText(eLocalizationControl.Get("crop_failed"));
    }
}
