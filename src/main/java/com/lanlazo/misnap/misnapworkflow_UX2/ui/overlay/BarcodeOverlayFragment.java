/*
 * Draws the scan-window overlay and torch button over a barcode camera preview, and talks to the
 * capture side only through EventBus. Job settings read from the hosting activity's intent,
 * together with the device orientation, choose which guidelines anchor the scan window and whether
 * the timeout icon is rotated. Each onResume registers for events, requests state with a GET
 * command and starts a 10-second timer. When the timer fires, it swaps in the timeout view and
 * posts a delayed message and a BarcodeCommand. StateChangedEvent updates the torch button, and
 * onPause unregisters, cancels the timer and resets the torch flag.
 */
package com.lanlazo.misnap.misnapworkflow_UX2.ui.overlay;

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
 * Presents a barcode capture overlay, allowing the user to toggle the torch.
 */

public class BarcodeOverlayFragment extends Fragment implements View.OnClickListener {
    /**
     * Toggled locally on each tap and overwritten by every StateChangedEvent with state 0, 1 or
     * -1.
     */
    boolean torchOn = false;
    /**
     * Starts false, so updateTorchButton hides the button until a state 0 or 1 event arrives.
     */
    boolean buttonEnabled;
    private ImageButton torchButton;
    private JobConfig jobSettings;
    /**
     * Non-null only between onResume and onPause.
     */
    private Handler hideHandler;

    /**
     * Centers this view and sizes it to the preview
     *
     * @param view         The view we're working with
     * @param previewSizeEvent The size we need to fill
     */
    private void applyPreviewSize(View view, PreviewSizeEvent previewSizeEvent) {
        // The cast requires the parent to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = previewSizeEvent.getWidth();
        layoutParams.height = previewSizeEvent.getHeight();
        // Setting the params again and then calling requestLayout makes the new centered size take
        // effect on the next layout pass.
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    /**
     * Cloning copies the container's current constraints, so only the anchors connected below
     * change. Nothing takes effect until applyTo.
     */
    private void applyConstraints(View view, boolean sideBarcode) {
        ConstraintLayout container = view.findViewById(ViewIds.overlayLayout);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);

        // Align left/right edges of the barcode overlay
        constraintSet.connect(ViewIds.leftShade, ConstraintSet.RIGHT, ViewIds.leftGuideline, ConstraintSet.LEFT);
        constraintSet.connect(ViewIds.rightShade, ConstraintSet.LEFT, ViewIds.rightGuideline, ConstraintSet.RIGHT);

        // Side barcodes anchor the scan window and the top and bottom shades to the landscape
        // guidelines, and every other case uses the portrait guidelines.
        if (sideBarcode) {
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.TOP, ViewIds.landscapeTopGuideline, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM, ViewIds.landscapeBottomGuideline, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM, ViewIds.landscapeTopGuideline, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP, ViewIds.landscapeBottomGuideline, ConstraintSet.TOP);
        } else {
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.TOP, ViewIds.portraitTopGuideline, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.scanWindow, ConstraintSet.BOTTOM, ViewIds.portraitBottomGuideline, ConstraintSet.TOP);

            constraintSet.connect(ViewIds.topShade, ConstraintSet.BOTTOM, ViewIds.portraitTopGuideline, ConstraintSet.BOTTOM);
            constraintSet.connect(ViewIds.bottomShade, ConstraintSet.TOP, ViewIds.portraitBottomGuideline, ConstraintSet.TOP);
        }

        constraintSet.applyTo(container);
    }

    /**
     * The timeout icon is turned 90 degrees only for top barcodes.
     */
    private void rotateIcon(View view, boolean isRotated) {
        ImageView rotateIcon = view.findViewById(ViewIds.timeoutImage);

        if (isRotated) {
            rotateIcon.setRotation(90);
        } else {
            rotateIcon.setRotation(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject jobSettingsJSON;
        try {
            // If the extra is missing or is not valid JSON, the catch substitutes an empty
            // JSONObject, so JobConfig is still created.
            String jobSettingsStr = requireActivity().getIntent().getStringExtra("misnap.lanlazo.com.JobSettings");
            jobSettingsJSON = new JSONObject(
                    jobSettingsStr);
        } catch (Exception e) {
            jobSettingsJSON = new JSONObject();
            e.printStackTrace();
        }

        jobSettings = new JobConfig(jobSettingsJSON);
    }

    private void setOverlayVisible(boolean overlayVisible) {
        // True hides the overlay layout and shows the timeout image and text; false does the
        // reverse. onResume starts with false, and hideTask switches to true.
        getView().findViewById(ViewIds.overlayLayout).setVisibility(overlayVisible ? View.GONE : View.VISIBLE);
        getView().findViewById(ViewIds.timeoutImage).setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
        getView().findViewById(ViewIds.timeoutText).setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
    }

    private boolean isSideBarcode() {
        // Both this check and isTopBarcode also need the device to be in portrait.
        // When neither holds, applyConstraints takes its else branch and the icon stays at 0
        // degrees.
        return (jobSettings.getOrientationMode() == 1 || jobSettings.getOrientationMode() == 4) && DeviceUtils.getDeviceOrientation(requireActivity()) == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean isTopBarcode() {
        return (jobSettings.getOrientationMode() == 2 || jobSettings.getOrientationMode() == 3) && DeviceUtils.getDeviceOrientation(requireActivity()) == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                LayoutIds.barcodeOverlay,
                container,
                false);
        // The button is shown or hidden later by updateTorchButton, depending on buttonEnabled.
        torchButton = view.findViewById(ViewIds.toggleButton);
        torchButton.setOnClickListener(this);
        // Both layout choices are made at inflation, and onConfigurationChanged repeats them.
        applyConstraints(view, isSideBarcode());
        rotateIcon(view, isTopBarcode());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Cancels a pending hideTask, so the timeout switch cannot happen while the fragment is
        // paused. onResume creates a new handler.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler = null;

        // The torch is reset so the button shows as off after pause. A later StateChangedEvent can
        // set it again.
        torchOn = false;
        updateTorchButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");

        // Each resume shows the scan overlay again and restarts the 10000 ms timeout from zero.
        setOverlayVisible(false);
        hideHandler = new Handler();
        hideHandler.postDelayed(hideTask, 10000L);

        // Registering replays the latest sticky PreviewSizeEvent at once, so the view is sized before the
        // GET command is posted.
        EventBus.getDefault().register(this);
        // Posted after register, so any events posted in response reach this fragment's
        // subscribers.
        EventBus.getDefault().post(new CommandEvent("GET"));
    }

    /**
     * Switches to the alternate overlay once the timeout elapses
     */
    Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            // Swaps to the timeout view, then posts the timeout message code with a 2000 ms delay,
            // followed by BarcodeCommand(3).
            setOverlayVisible(true);
            EventBus.getDefault().post(new DelayedEvent(EventCodes.timeoutMessage, 2000));
            EventBus.getDefault().post(new BarcodeCommand(3));
        }
    };

    @Subscribe(sticky = true)
    public void onEstablishedPreviewSizeStickyEvent(PreviewSizeEvent previewSizeEvent) {
        // Sticky delivery also reaches this fragment when it registers after the size was posted.
        applyPreviewSize(getView(), previewSizeEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation-dependent anchors and icon rotation, because both checks call
        // DeviceUtils.getDeviceOrientation again.
        applyConstraints(getView(), isSideBarcode());
        rotateIcon(getView(), isTopBarcode());
    }

    private void toggleTorch() {
        // Flips the local flag before the capture side answers. The SET command carries the new
        // value, and a later StateChangedEvent can override it.
        torchOn = !torchOn;
        CommandEvent commandEvent = new CommandEvent("SET", torchOn);
        EventBus.getDefault().post(commandEvent);
    }

    private void updateTorchButton() {
        if (buttonEnabled) {
            torchButton.setVisibility(View.VISIBLE);
            if (torchOn) {
                torchButton.setImageResource(DrawableIds.toggleOnIcon);
            } else {
                torchButton.setImageResource(DrawableIds.toggleOffIcon);
            }
            // Redraws the button after its image resource changes.
            torchButton.postInvalidate();
        } else {
            torchButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.toggleButton) {
            toggleTorch();
        }
    }

    /**
     * Handles updating button visuals based on torch on/off
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateChangedEvent stateChangedEvent) {
        // Example: state 1 gives enabled and on, so updateTorchButton shows the on icon. State -1
        // hides the button. States other than 0, 1 and -1 keep both flags but still refresh the
        // button.
        switch (stateChangedEvent.state) {
            case 0:
                buttonEnabled = true;
                torchOn = false;

                break;
            case -1:
                buttonEnabled = false;
                torchOn = false;

                break;
            case 1:
                buttonEnabled = true;
                torchOn = true;

                break;
            default:
                break;
        }

        updateTorchButton();
    }
}
