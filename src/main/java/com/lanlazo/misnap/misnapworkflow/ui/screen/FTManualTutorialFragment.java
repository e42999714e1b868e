/*
 * Shows a tutorial screen before a manual capture: an illustrated layout when the DocumentChecker
 * reports an ID document or barcode, and a text layout with a title for everything else.
 * newInstance packs the DocumentChecker and a launch orientation into the arguments, and onCreate
 * reads them back. onCreateView then builds the view and picks an illustration through
 * updateTutorialImage, which onConfigurationChanged calls again when the configuration changes.
 * The hosting activity must implement TutorialListener, and the continue button reports to it at
 * most once per instance. onResume posts an announcement text on the default EventBus.
 */
package com.lanlazo.misnap.misnapworkflow.ui.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import com.lanlazo.misnap.document.DocumentChecker;
import com.lanlazo.misnap.utils.DeviceUtils;
import com.lanlazo.misnap.misnapworkflow.DrawableIds;
import com.lanlazo.misnap.misnapworkflow.ViewIds;
import com.lanlazo.misnap.misnapworkflow.LayoutIds;
import com.lanlazo.misnap.misnapworkflow.EventCodes;
import com.lanlazo.misnap.misnapworkflow.util.GuidanceHelper;
import com.lanlazo.misnap.events.DelayedEvent;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FTManualTutorialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FTManualTutorialFragment
        extends Fragment
        implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handler checks it for
     * null, so taps after detaching are ignored.
     */
    private TutorialListener listener;
    /**
     * Once-only guard for the continue button: set on the first handled click and never reset
     * here, so repeated taps do not call onTutorialContinue twice.
     */
    private boolean actionTaken;
    /**
     * Orientation passed to newInstance and read only by isRotated; nothing here refreshes it when
     * the device turns.
     */
    private int orientation;
    /**
     * Restored from the arguments in onCreate; every later callback reads it, so they rely on
     * onCreate having run first.
     */
    private DocumentChecker docChecker;
    /**
     * Assigned only when the image layout is inflated; updateTutorialImage is only reached under
     * the same ID-or-barcode condition, so it is set whenever it is used.
     */
    private ImageView tutorialImage;

    public FTManualTutorialFragment()
    {
        // Required empty public constructor
    }

    // Whether the orientation passed in at launch is one of the rotated ones
    private boolean isRotated()
    {
        // Compares the launch value with the fixed values 3 and 2; any other value, including 0
        // from getInt when the argument is absent, counts as not rotated.
        return (orientation == 3 ||
                orientation == 2);
    }

    /**
     * For each document kind this chooses one of three drawables: landscape when the current
     * configuration is landscape, else the rotated one when the launch value is rotated, else the
     * default. A landscape device therefore wins over the launch value. If the checker matches
     * none of the four kinds, the image is left as it was.
     */
    private void updateTutorialImage()
    {
        // This local shadows the field: it holds the device's current orientation, while isRotated
        // still reads the launch value kept in the field.
        final int orientation = DeviceUtils.getDeviceOrientation(requireActivity());

        // The checks run in order, so a checker that answers true for passport and a later kind
        // gets the passport images.
        if (docChecker.isPassport())
        {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                tutorialImage.setImageResource(DrawableIds.passportTutorialLandscape);
            }
            else if (isRotated())
            {
                tutorialImage.setImageResource(DrawableIds.passportTutorialRotated);
            }
            else
            {
                tutorialImage.setImageResource(DrawableIds.passportTutorial);
            }
        }
        else if (docChecker.isIdCardFront() || docChecker.isDriversLicense())
        {
            // ID card fronts and driver's licenses share the same three drawables.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                tutorialImage.setImageResource(DrawableIds.idFrontTutorialLandscape);
            }
            else if (isRotated())
            {
                tutorialImage.setImageResource(DrawableIds.idFrontTutorialRotated);
            }
            else
            {
                tutorialImage.setImageResource(DrawableIds.idFrontTutorial);
            }
        }
        else if (docChecker.isIdCardBack())
        {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                tutorialImage.setImageResource(DrawableIds.idBackTutorialLandscape);
            }
            else if (isRotated())
            {
                tutorialImage.setImageResource(DrawableIds.idBackTutorialRotated);
            }
            else
            {
                tutorialImage.setImageResource(DrawableIds.idBackTutorial);
            }
        }
        else if (docChecker.isBarcode())
        {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                tutorialImage.setImageResource(DrawableIds.barcodeTutorialLandscape);
            }
            else if (isRotated())
            {
                tutorialImage.setImageResource(DrawableIds.barcodeTutorialRotated);
            }
            else
            {
                tutorialImage.setImageResource(DrawableIds.barcodeTutorial);
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param docChecker   DocumentChecker for screen presentation.
     * @param orientation Orientation of device when launched.
     * @return A new instance of fragment FTManualTutorialFragment.
     */
    public static FTManualTutorialFragment newInstance(final DocumentChecker docChecker, final int orientation)
    {
        FTManualTutorialFragment fragment = new FTManualTutorialFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putSerializable("KEY_DOC_CHECKER", docChecker);
        args.putInt("KEY_ORIENTATION", orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The host context must implement TutorialListener; if it does not, the failed cast is
            // rethrown as a new ClassCastException carrying the context's text, which stops the
            // attach.
            listener = (TutorialListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The box means "don't show again", so its state is inverted: checking it stores false for
        // showing this document's tutorial, and unchecking stores true.
        GuidanceHelper.setShowTutorial(getContext(), !isChecked, docChecker);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Same condition as the image branch of onCreateView, so tutorialImage exists whenever it
        // is refreshed; the text layout has nothing that depends on orientation.
        if (docChecker.isIdDocument() || docChecker.isBarcode())
        {
            updateTutorialImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance; a fragment built another way has no arguments, and
        // getArguments() would return null here.
        docChecker = (DocumentChecker)getArguments().getSerializable("KEY_DOC_CHECKER");
        orientation = getArguments().getInt("KEY_ORIENTATION");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view;

        // ID documents and barcodes get the illustrated layout; all other kinds get the text
        // layout, whose title depends on isCheck.
        if (docChecker.isIdDocument() || docChecker.isBarcode())
        {
            view = inflater.inflate(LayoutIds.manualImageTutorial, container, false);

            TextView dGuidanceTextTop = view.findViewById(ViewIds.tutorialImageGuidanceText);
            // The guidance string goes through Html.fromHtml, so any HTML markup in it is shown as
            // styled text.
            dGuidanceTextTop.setText(Html.fromHtml(getString(EventCodes.tutorialGuidance)));

            tutorialImage = view.findViewById(ViewIds.tutorialImage);

            updateTutorialImage();
        }
        else
        {
            view = inflater.inflate(LayoutIds.manualTextTutorial, container, false);

            final TextView dDocNameText = view.findViewById(ViewIds.tutorialDocNameText);

            final TextView dGuidance2Text = view.findViewById(ViewIds.tutorialGuidanceText);
            dGuidance2Text.setText(Html.fromHtml(getString(EventCodes.tutorialGuidance)));

            if (docChecker.isCheck())
            {
                dDocNameText.setText(getString(EventCodes.tutorialCheckTitle));
            }
            else
            {
                dDocNameText.setText(getString(EventCodes.tutorialDocTitle));
            }
        }

        Button continue_button = view.findViewById(ViewIds.tutorialContinueButton);
        continue_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fires at most once: the flag is set only when a listener is attached, so a tap
                // while detached does not use up the single continue.
                if (null != listener && !actionTaken)
                {
                    actionTaken = true;
                    listener.onTutorialContinue();
                }
            }
        });

        CheckBox dont_show_again_checkbox = view.findViewById(ViewIds.dontShowAgainCheckbox);

        // The "don't show again" preference can only be changed from the image layout; in the text
        // layout the checkbox is removed with GONE and gets no listener, so the stored preference
        // stays as it was.
        if (docChecker.isIdDocument() || docChecker.isBarcode())
        {
            dont_show_again_checkbox.setOnCheckedChangeListener(this);
        }
        else
        {
            dont_show_again_checkbox.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference stops the click handler from calling back into an activity the
        // fragment has left.
        listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        StringBuilder anouncement = new StringBuilder();

        // Checks announce the check title plus guidance, ID documents only the guidance, and other
        // kinds the document title plus guidance. Parts are joined with no separator, and toString
        // keeps only the plain text of the rendered HTML.
        if (docChecker.isCheck())
        {
            anouncement.append(getString(EventCodes.tutorialCheckTitle));
            anouncement.append(Html.fromHtml(getString(EventCodes.tutorialGuidance)));
        }
        else if (docChecker.isIdDocument())
        {
            anouncement.append(Html.fromHtml(getString(EventCodes.tutorialGuidance)));
        }
        else
        {
            anouncement.append(getString(EventCodes.tutorialDocTitle));
            anouncement.append(Html.fromHtml(getString(EventCodes.tutorialGuidance)));
        }

        // The text is posted on the default EventBus as a DelayedEvent; whatever subscribes to
        // that event decides how it is used.
        EventBus.getDefault().post(new DelayedEvent(anouncement.toString(), 2000));
    }

    public interface TutorialListener
    {
        void onTutorialContinue();
    }
}
