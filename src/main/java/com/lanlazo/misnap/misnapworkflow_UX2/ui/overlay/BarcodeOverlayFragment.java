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

import com.lanlazo.misnap.e.i_2;
import com.lanlazo.misnap.e.l_2;
import com.lanlazo.misnap.e.m_2;
import com.lanlazo.misnap.misnapworkflow_UX2.e_2;
import com.lanlazo.misnap.misnapworkflow_UX2.f_2;
import com.lanlazo.misnap.misnapworkflow_UX2.g_2;
import com.lanlazo.misnap.misnapworkflow_UX2.h_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Presents a barcode capture overlay, allowing the user to toggle the torch.
 */

public class BarcodeOverlayFragment extends Fragment implements View.OnClickListener {
    boolean torchOn = false;
    boolean buttonEnabled;
    private ImageButton torchButton;
    private com.lanlazo.misnap.g.b jobSettings;
    private Handler hideHandler;

    /**
     * Centers this view and sizes it to the preview
     *
     * @param view         The view we're working with
     * @param previewSizeEvent The size we need to fill
     */
    private void applyPreviewSize(View view, i_2 previewSizeEvent) {
        // The cast requires the parent to be a FrameLayout. Width comes from b() and height from
        // a().
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = previewSizeEvent.b();
        layoutParams.height = previewSizeEvent.a();
        view.setLayoutParams(layoutParams);
        view.requestLayout();
    }

    private void applyConstraints(View view, boolean sideBarcode) {
        ConstraintLayout container = view.findViewById(f_2.Y);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);

        // Align left/right edges of the barcode overlay
        constraintSet.connect(f_2.a0, ConstraintSet.RIGHT, f_2.j, ConstraintSet.LEFT);
        constraintSet.connect(f_2.b0, ConstraintSet.LEFT, f_2.m, ConstraintSet.RIGHT);

        if (sideBarcode) {
            constraintSet.connect(f_2.r, ConstraintSet.TOP, f_2.i, ConstraintSet.BOTTOM);
            constraintSet.connect(f_2.r, ConstraintSet.BOTTOM, f_2.h, ConstraintSet.TOP);

            constraintSet.connect(f_2.c0, ConstraintSet.BOTTOM, f_2.i, ConstraintSet.BOTTOM);
            constraintSet.connect(f_2.Z, ConstraintSet.TOP, f_2.h, ConstraintSet.TOP);
        } else {
            constraintSet.connect(f_2.r, ConstraintSet.TOP, f_2.l, ConstraintSet.BOTTOM);
            constraintSet.connect(f_2.r, ConstraintSet.BOTTOM, f_2.k, ConstraintSet.TOP);

            constraintSet.connect(f_2.c0, ConstraintSet.BOTTOM, f_2.l, ConstraintSet.BOTTOM);
            constraintSet.connect(f_2.Z, ConstraintSet.TOP, f_2.k, ConstraintSet.TOP);
        }

        constraintSet.applyTo(container);
    }

    private void rotateIcon(View view, boolean isRotated) {
        ImageView rotateIcon = view.findViewById(f_2.n);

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
            String jobSettingsStr = requireActivity().getIntent().getStringExtra("misnap.lanlazo.com.JobSettings");
            jobSettingsJSON = new JSONObject(
                    jobSettingsStr);
        } catch (Exception e) {
            jobSettingsJSON = new JSONObject();
            e.printStackTrace();
        }

        jobSettings = new com.lanlazo.misnap.g.b(jobSettingsJSON);
    }

    private void setOverlayVisible(boolean overlayVisible) {
        // True hides container f_2.Y and shows f_2.n and f_2.s; false does the reverse. onResume
        // starts with false, and hideTask switches to true.
        getView().findViewById(f_2.Y).setVisibility(overlayVisible ? View.GONE : View.VISIBLE);
        getView().findViewById(f_2.n).setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
        getView().findViewById(f_2.s).setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
    }

    private boolean isSideBarcode() {
        // Both this check and isTopBarcode also need com.lanlazo.misnap.i.a.d to return 1.
        // When neither holds, applyConstraints takes its else branch and the icon stays at 0
        // degrees.
        return (jobSettings.m() == 1 || jobSettings.m() == 4) && com.lanlazo.misnap.i.a.d(requireActivity()) == 1;
    }

    private boolean isTopBarcode() {
        return (jobSettings.m() == 2 || jobSettings.m() == 3) && com.lanlazo.misnap.i.a.d(requireActivity()) == 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                g_2.e,
                container,
                false);
        torchButton = view.findViewById(f_2.e);
        torchButton.setOnClickListener(this);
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

        // Drops a pending hideTask so it cannot touch the view while paused. onResume always
        // creates a new handler before the next onPause.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler = null;

        // Torch state resets to off on pause. The button keeps its enabled state and shows the off
        // icon until a state event says otherwise.
        torchOn = false;
        updateTorchButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TAG", "onResume");

        setOverlayVisible(false);
        hideHandler = new Handler();
        // Every resume restarts the 10 s (10000 ms) countdown with the first overlay showing.
        hideHandler.postDelayed(hideTask, 10000L);

        // Registering replays the latest sticky i_2 event at once, so the view is sized before the
        // GET command is posted.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new m_2("GET"));
    }

    /**
     * Switches to the alternate overlay once the timeout elapses
     */
    Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            // Runs through hideHandler, created on the main thread in onResume, so it may touch
            // views.
            setOverlayVisible(true);
            EventBus.getDefault().post(new l_2(h_2.z, 2000));
            EventBus.getDefault().post(new com.lanlazo.misnap.barcode.a.b(3));
        }
    };

    @Subscribe(sticky = true)
    public void onEstablishedPreviewSizeStickyEvent(i_2 previewSizeEvent) {
        // Default thread mode, so this runs on the posting thread. The sticky replay comes from
        // register() in onResume, after the view exists.
        applyPreviewSize(getView(), previewSizeEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation-dependent anchors and icon rotation, because both checks call
        // com.lanlazo.misnap.i.a.d again.
        applyConstraints(getView(), isSideBarcode());
        rotateIcon(getView(), isTopBarcode());
    }

    private void toggleTorch() {
        // Flips the local state before sending. A later state event overwrites torchOn with the
        // reported value.
        torchOn = !torchOn;
        m_2 commandEvent = new m_2("SET", torchOn);
        EventBus.getDefault().post(commandEvent);
    }

    private void updateTorchButton() {
        if (buttonEnabled) {
            torchButton.setVisibility(View.VISIBLE);
            if (torchOn) {
                torchButton.setImageResource(e_2.b);
            } else {
                torchButton.setImageResource(e_2.a);
            }
            torchButton.postInvalidate();
        } else {
            torchButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == f_2.e) {
            toggleTorch();
        }
    }

    /**
     * Handles updating button visuals based on torch on/off
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(com.lanlazo.misnap.e.h_2 stateChangedEvent) {
        // 0 means enabled and off, 1 means enabled and on, -1 means hidden and off. Any other
        // value leaves both fields unchanged but still refreshes the button.
        switch (stateChangedEvent.a) {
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
