/*
 * Shows a help screen during manual capture with a title for checks or for other documents, shared
 * guidance text, and cancel and continue buttons. newInstance stores whether a check is being
 * captured and onCreate reads it back. onCreateView and onResume both use that flag to pick the
 * title. The hosting activity must implement ManualHelpListener and receives at most one of
 * onHelpCancel or onHelpContinue per instance, while onResume posts the same title and guidance as
 * an announcement on the default EventBus.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import com.lanlazo.misnap.events.DelayedEvent;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.EventCodes;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ManualHelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManualHelpFragment
        extends Fragment
{

    /**
     * Host activity, set in onAttach and cleared in onDetach; both click handlers skip the
     * callback while it is null.
     */
    private ManualHelpListener listener;
    /**
     * One guard shared by both buttons: the first handled click sets it, so after cancel, continue
     * does nothing, and the other way round.
     */
    private boolean actionTaken;
    /**
     * Selects the check title or the document title; the guidance text is the same either way.
     */
    private boolean willCaptureCheck;

    public ManualHelpFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param willCaptureCheck Whether or not the type is CHECK.
     * @return A new instance of fragment ManualHelpFragment.
     */
    public static ManualHelpFragment newInstance(final boolean willCaptureCheck)
    {
        ManualHelpFragment fragment = new ManualHelpFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_WILL_CAPTURE_CHECK", willCaptureCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // Attaching fails with a ClassCastException unless the host context implements
            // ManualHelpListener.
            listener = (ManualHelpListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; getBoolean gives false when the key is absent.
        willCaptureCheck = getArguments().getBoolean("KEY_WILL_CAPTURE_CHECK");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.manualCaptureHelp, container, false);

        final TextView dDocNameText = view.findViewById(ViewIds.helpDocNameText);
        final TextView dGuidance2Text = view.findViewById(ViewIds.helpGuidanceText);
        dGuidance2Text.setText(Html.fromHtml(getString(EventCodes.manualHelpGuidance)));

        if (willCaptureCheck)
        {
            dDocNameText.setText(getString(EventCodes.manualHelpCheckTitle));
        }
        else
        {
            dDocNameText.setText(getString(EventCodes.manualHelpDocTitle));
        }

        Button cancel_button = view.findViewById(ViewIds.helpCancelButton);
        cancel_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is set before the callback, so a quick second tap on either button is
                // ignored.
                if (null != listener && !actionTaken)
                {
                    actionTaken = true;
                    listener.onHelpCancel();
                }
            }
        });

        Button continue_button = view.findViewById(ViewIds.helpContinueButton);
        continue_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != listener && !actionTaken)
                {
                    actionTaken = true;
                    listener.onHelpContinue();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After this, button taps reach no activity until the fragment is attached again.
        listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StringBuilder anouncement = new StringBuilder();

        // The announcement is title then guidance, joined with no separator; toString keeps only
        // the plain text of the rendered HTML.
        if (willCaptureCheck)
        {
            anouncement.append(getString(EventCodes.manualHelpCheckTitle));
            anouncement.append(Html.fromHtml(getString(EventCodes.manualHelpGuidance)));
        }
        else
        {
            anouncement.append(getString(EventCodes.manualHelpDocTitle));
            anouncement.append(Html.fromHtml(getString(EventCodes.manualHelpGuidance)));
        }

        EventBus.getDefault().post(new DelayedEvent(anouncement.toString(), 2000));
    }

    public interface ManualHelpListener
    {
        void onHelpContinue();
        void onHelpCancel();
    }
}
