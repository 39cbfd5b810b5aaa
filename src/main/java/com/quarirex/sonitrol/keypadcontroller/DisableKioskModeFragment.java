/*
 * Shows a kiosk-mode switch and three text options, and reports user choices to the host activity,
 * which must implement OnFragmentInteractionListener. The boolean argument stored by newInstance
 * sets the switch's starting state and whether the options are visible. Turning the switch on
 * shows the options; turning it off hides them. Each change is reported to the listener. Device
 * settings and exit clicks reach the listener only while the switch is checked. The
 * return-to-normal text has no click handler; it is only shown or hidden.
 */
package com.quarirex.sonitrol.keypadcontroller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Objects;

// Lets the user disable kiosk mode and, once it is disabled, launch the device settings or leave this fragment.
public class DisableKioskModeFragment extends Fragment
{
    /**
     * The same key is written by newInstance and read back in onCreate, so the two must stay in
     * step.
     */
    public final static String ARG_DISABLE_KIOSK_MODE = "arg disable kiosk mode";
    private boolean _DisableKioskMode;

    private DisableKioskModeFragment.OnFragmentInteractionListener mListener;

    private Switch disableKioskModeSwitch;
    private TextView deviceSettingsTxt;
    private TextView returnToNormalOpsTxt;
    private TextView exitKioskModeTxt;

    public DisableKioskModeFragment() {
        // Required empty public constructor
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, so "TRUE" gives true,
     * while "yes", "1" or null give false.
     */
    public static DisableKioskModeFragment newInstance(String param) {
        DisableKioskModeFragment fragment = new DisableKioskModeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DISABLE_KIOSK_MODE, Boolean.parseBoolean(param));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments, so the flag stays false
        // and the options start hidden.
        if (getArguments() != null)
        {
            _DisableKioskMode = getArguments().getBoolean(ARG_DISABLE_KIOSK_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_disable_kiosk_mode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        disableKioskModeSwitch = getView().findViewById(R.id.switch_DisableKioskMode);
        deviceSettingsTxt = getView().findViewById(R.id.textView_DeviceSettings);
        returnToNormalOpsTxt = getView().findViewById(R.id.textView_ReturnToNormalOps);
        exitKioskModeTxt = getView().findViewById(R.id.textView_ExitFrag);

        // The click listeners are attached only after this block, so this initial setup sends
        // nothing to the host.
        if (_DisableKioskMode)
        {
            disableKioskModeSwitch.setChecked(true);
            deviceSettingsTxt.setVisibility(View.VISIBLE);
            returnToNormalOpsTxt.setVisibility(View.VISIBLE);
            exitKioskModeTxt.setVisibility(View.VISIBLE);
        }
        else
        {
            disableKioskModeSwitch.setChecked(false);
            deviceSettingsTxt.setVisibility(View.GONE);
            returnToNormalOpsTxt.setVisibility(View.GONE);
            exitKioskModeTxt.setVisibility(View.GONE);
        }

        // Each view is wired to a private handler below, and every handler checks mListener before
        // acting.
        disableKioskModeSwitch = Objects.requireNonNull(getView()).findViewById(R.id.switch_DisableKioskMode);
        disableKioskModeSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onDisableKioskModeSwitchClick(view);
            }
        });

        deviceSettingsTxt = Objects.requireNonNull(getView()).findViewById(R.id.textView_DeviceSettings);
        deviceSettingsTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onLaunchDeviceSettingsClick(view);
            }
        });

        exitKioskModeTxt = Objects.requireNonNull(getView()).findViewById(R.id.textView_ExitFrag);
        exitKioskModeTxt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onExitFragmentClick(view);
            }
        });
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // If the host context does not implement the interface, the RuntimeException stops the
        // attach instead of failing later at the first click.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener makes any click arriving after detach a no-op, because each
        // handler tests for null.
        mListener = null;
    }

    private void onDisableKioskModeSwitchClick(View view) {
        if (mListener != null)
        {
            // isChecked already reflects the toggle this click caused, so true means the user has
            // just switched disabling on.
            if (((Switch) view).isChecked())
            {
                deviceSettingsTxt.setVisibility(View.VISIBLE);
                returnToNormalOpsTxt.setVisibility(View.VISIBLE);
                exitKioskModeTxt.setVisibility(View.VISIBLE);
                mListener.onDisableKioskModeFragmentInteraction(true, false, false);
            }
            else
            {
                deviceSettingsTxt.setVisibility(View.GONE);
                returnToNormalOpsTxt.setVisibility(View.GONE);
                exitKioskModeTxt.setVisibility(View.GONE);
                mListener.onDisableKioskModeFragmentInteraction(false, false, false);
            }
        }
    }

    private void onLaunchDeviceSettingsClick(View view) {
        if (mListener != null)
        {
            // Reads the switch from the current view; if it is unchecked the click is ignored, so
            // settings can only be requested while kiosk mode is disabled.
            Switch sw = getView().findViewById(R.id.switch_DisableKioskMode);
            if (sw.isChecked())
            {
                mListener.onDisableKioskModeFragmentInteraction(true, true, false);
            }
        }
    }

    private void onExitFragmentClick(View view) {
        if (mListener != null)
        {
            Switch sw = getView().findViewById(R.id.switch_DisableKioskMode);
            if (sw.isChecked())
            {
                mListener.onDisableKioskModeFragmentInteraction(true, false, true);
            }
        }
    }

    /**
     * Arguments are (disableKioskMode, launchDeviceSettings, exitFragment). This fragment sends
     * only four combinations: (true,false,false), (false,false,false), (true,true,false) and
     * (true,false,true).
     */
    public interface OnFragmentInteractionListener
    {
        void onDisableKioskModeFragmentInteraction(boolean disableKioskMode, boolean launchDeviceSettings, boolean exitFragment);
    }
}
