/*
 * Draws the barcode scan overlay, sizes it to the camera preview, lays its shades out for the
 * job's orientation mode, and drives a torch toggle over the default EventBus. onCreate builds
 * jobSettings from a JSON string in the activity's intent, and onCreateView then uses it to pick
 * constraints and the timeout image rotation. Each onResume shows the overlay, schedules hideTask
 * on a fresh Handler, registers for events and asks for the torch state. StateChangedEvent replies
 * set torchOn and buttonEnabled, which refreshToggleButton turns into the button's look. onPause
 * cancels the timer, unregisters and resets the toggle to off.
 */
package com.lanlazo.misnap.misnapworkflow.ui.overlay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.lanlazo.misnap.barcode.events.BarcodeCommand;
import com.lanlazo.misnap.events.CommandEvent;
import com.lanlazo.misnap.events.DelayedEvent;
import com.lanlazo.misnap.events.PreviewSizeEvent;
import com.lanlazo.misnap.events.StateChangedEvent;
import com.lanlazo.misnap.settings.JobConfig;
import com.lanlazo.misnap.utils.DeviceUtils;
import com.lanlazo.misnap.misnapworkflow.DrawableIds;
import com.lanlazo.misnap.misnapworkflow.EventCodes;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Barcode scan overlay: shades around a scan window, a torch toggle button, and a timeout image and
 * text that replace the overlay 10 seconds after each resume.
 */
public class BarcodeOverlayFragment extends Fragment
        implements View.OnClickListener {
    /**
     * Created in onResume and set to null in onPause, so it exists only while the fragment is
     * resumed.
     */
    private Handler handler;
    /**
     * Set in onCreate; onCreateView and onConfigurationChanged read it through isLandscapeLayout
     * and isInvertedLayout.
     */
    private JobConfig jobSettings;
    private ImageButton toggleButton;
    boolean torchOn = false;
    boolean buttonEnabled;
    /**
     * Runs 10000 ms after onResume unless onPause cancels it first; it swaps in the timeout views,
     * then posts a DelayedEvent carrying the timeout message code and 2000, and a BarcodeCommand
     * with 3.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setOverlayVisibility(true);
            EventBus.getDefault().post(new DelayedEvent(EventCodes.timeoutMessage, 2000));
            EventBus.getDefault().post(new BarcodeCommand(3));
        }
    };

    /**
     * Runs on the main thread because it updates the toggle button; state 1 shows the button as
     * on, 0 shows it as off, -1 hides it, and any other value leaves both flags unchanged but
     * still refreshes the button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StateChangedEvent event) {
        switch (event.state) {
            case 1:
                torchOn = true;
                buttonEnabled = true;
                break;
            case 0:
                torchOn = false;
                buttonEnabled = true;
                break;
            case -1:
                torchOn = false;
                buttonEnabled = false;
                break;
        }
        refreshToggleButton();
    }

    /**
     * Because it is sticky, registering in onResume delivers the last posted PreviewSizeEvent at
     * once; with no threadMode given, it runs on the posting thread.
     */
    @Subscribe(sticky = true)
    public void onEstablishedPreviewSizeStickyEvent(PreviewSizeEvent event) {
        applyPreviewSize(getView(), event);
    }

    /**
     * The cast requires the view's parent layout to be a FrameLayout; the view is centered and
     * given the event's width and height.
     */
    private void applyPreviewSize(View view, PreviewSizeEvent event) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = event.getWidth();
        params.height = event.getHeight();
        view.setLayoutParams(params);
        view.requestLayout();
    }

    /**
     * Re-applies the same layout choices as onCreateView when the configuration changes without
     * the fragment being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateConstraints(getView(), isLandscapeLayout());
        updateRotation(getView(), isInvertedLayout());
    }

    /**
     * Works on a copy of the layout's current constraints and writes it back only at the end; the
     * left and right shade connections are the same in both orientations.
     */
    private void updateConstraints(View view, boolean landscape) {
        ConstraintLayout constraintLayout = view.findViewById(ViewIds.overlayLayout);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        constraintSet.connect(ViewIds.leftShade,
                ConstraintSet.RIGHT, ViewIds.leftGuideline,
                ConstraintSet.LEFT);

        constraintSet.connect(ViewIds.rightShade,
                ConstraintSet.LEFT, ViewIds.rightGuideline,
                ConstraintSet.RIGHT);

        // The scan window sits between the chosen top and bottom guidelines, and the top and
        // bottom shades stop at those same guidelines, so the shades frame the window.
        if (landscape) {
            constraintSet.connect(ViewIds.scanWindow,
                    ConstraintSet.TOP, ViewIds.landscapeTopGuideline,
                    ConstraintSet.BOTTOM);

            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM,
                    ViewIds.landscapeBottomGuideline, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM,
                    ViewIds.landscapeTopGuideline, ConstraintSet.BOTTOM);

            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP,
                    ViewIds.landscapeBottomGuideline, ConstraintSet.TOP);
        } else {
            constraintSet.connect(ViewIds.scanWindow,
                    ConstraintSet.TOP, ViewIds.portraitTopGuideline,
                    ConstraintSet.BOTTOM);

            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM,
                    ViewIds.portraitBottomGuideline, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM,
                    ViewIds.portraitTopGuideline, ConstraintSet.BOTTOM);

            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP,
                    ViewIds.portraitBottomGuideline, ConstraintSet.TOP);
        }

        constraintSet.applyTo(constraintLayout);
    }

    /**
     * Turns the timeout image 90 degrees for inverted layouts and resets it to 0 otherwise, so
     * repeated calls don't accumulate.
     */
    private void updateRotation(View view, boolean inverted) {
        ImageView timeoutImage =
                view.findViewById(ViewIds.timeoutImage);
        if (inverted) {
            timeoutImage.setRotation(90f);
        } else {
            timeoutImage.setRotation(0f);
        }
    }

    /**
     * The flag refers to the timeout views: true hides the overlay layout and shows the timeout
     * image and text, while false, as in onResume, does the reverse.
     */
    private void setOverlayVisibility(boolean visible) {
        getView().findViewById(ViewIds.overlayLayout).setVisibility(visible ? View.GONE :
                View.VISIBLE);
        getView().findViewById(ViewIds.timeoutImage).setVisibility(visible ? View.VISIBLE :
                View.GONE);
        getView().findViewById(ViewIds.timeoutText).setVisibility(visible ? View.VISIBLE :
                View.GONE);
    }

    /**
     * True only for orientation modes 1 or 4 while the device reports portrait.
     */
    private boolean isLandscapeLayout() {
        return (jobSettings.getOrientationMode() == 1
                || jobSettings.getOrientationMode() == 4)
                && DeviceUtils.getDeviceOrientation(requireActivity()) ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True only for modes 2 or 3 in portrait, so this and isLandscapeLayout are never both true.
     */
    private boolean isInvertedLayout() {
        return (jobSettings.getOrientationMode() == 2
                || jobSettings.getOrientationMode() == 3)
                && DeviceUtils.getDeviceOrientation(requireActivity()) ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Flips the local flag and sends SET with the new value, but doesn't redraw the button; the
     * icon changes on refreshToggleButton, for example after the next StateChangedEvent.
     */
    private void toggleTorch() {
        torchOn = !torchOn;
        EventBus.getDefault().post(new CommandEvent("SET", torchOn));
    }

    /**
     * A disabled button is hidden entirely; otherwise the icon follows torchOn.
     */
    private void refreshToggleButton() {
        if (!buttonEnabled) {
            toggleButton.setVisibility(View.GONE);
            return;
        }
        toggleButton.setVisibility(View.VISIBLE);
        if (torchOn) {
            toggleButton.setImageResource(DrawableIds.toggleOnIcon);
        } else {
            toggleButton.setImageResource(DrawableIds.toggleOffIcon);
        }
        toggleButton.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.toggleButton) {
            toggleTorch();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception while reading or parsing the intent extra falls back to an empty
        // JSONObject.
        JSONObject jobSettingsJSON;
        try {
            Intent intent = requireActivity().getIntent();
            String jobSettingsJSONStr =
                    intent.getStringExtra("misnap.lanlazo.com.JobSettings");
            jobSettingsJSON = new JSONObject(jobSettingsJSONStr);
        } catch (Exception e) {
            // If we can't get JobSettings
            // use defaults
            jobSettingsJSON = new JSONObject();
            e.printStackTrace();
        }
        jobSettings = new JobConfig(jobSettingsJSON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(LayoutIds.barcodeOverlay,
                        container,
                        false);
        toggleButton = view.findViewById(ViewIds.toggleButton);
        toggleButton.setOnClickListener(this);
        // Applies the first layout here, since onConfigurationChanged runs only on later changes.
        updateConstraints(view, isLandscapeLayout());
        updateRotation(view, isInvertedLayout());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        // Unregisters only if registered, so a pause without a matching registration doesn't
        // throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels a pending hideTask so the timeout doesn't fire while paused.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        // While paused the toggle shows off; torchOn changes again only by a click or a later
        // StateChangedEvent.
        torchOn = false;
        refreshToggleButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");
        // Each resume starts again with the overlay shown and the timeout views hidden.
        setOverlayVisibility(false);
        handler = new Handler();
        handler.postDelayed(hideTask, 10000);
        // Registers before posting GET so that the StateChangedEvent sent in reply reaches this
        // subscriber.
        EventBus.getDefault()
                .register(this);
        EventBus.getDefault().post(new CommandEvent("GET"));
    }
}
