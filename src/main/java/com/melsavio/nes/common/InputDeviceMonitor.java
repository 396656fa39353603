package com.melsavio.nes.common;

import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.InputDevice;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class InputDeviceMonitor implements InputManager.InputDeviceListener {
    private static InputDeviceMonitor instance;

    private final InputManager mInputManager;

    public final static String ACTION_INPUT_DEVICE_CHANGED = "ACTION_INPUT_DEVICE_CHANGED";

    public static InputDeviceMonitor getInstance() {
        if (instance == null) {
            instance = new InputDeviceMonitor();
        }
        return instance;
    }

    private InputDeviceMonitor() {
        mInputManager = (InputManager)Utils.getApp().getSystemService(Context.INPUT_SERVICE);
        if (mInputManager != null) mInputManager.registerInputDeviceListener(this, null);
    }

    public int getDeviceCount() {
        List<InputDevice> joysticks = getExternalDevices();
        return joysticks.size();
    }

    private String getSeparator() {
        String country = Utils.getApp().getResources().getConfiguration().locale.getCountry();
        return country.equalsIgnoreCase("CN") ? "\uff0c" : ", "; // FullWidth
    }

    public String getDeviceNames() {
        List<InputDevice> joysticks = getExternalDevices();
        String names = "";
        for (int i = 0; i < joysticks.size(); i++) {
            names += joysticks.get(i).getName();
            if (i != joysticks.size() - 1) {
                names += getSeparator();
            }
        }
        return names;
    }

    private List<InputDevice> getExternalDevices() {
        List<InputDevice> externalDevices = new ArrayList<>();
        final int[] devices = InputDevice.getDeviceIds();
        for (int i = 0; i < devices.length; i++) {
            InputDevice inputDevice = InputDevice.getDevice(devices[i]);
            if (inputDevice == null) {
                continue;
            }
            if (inputDevice.isVirtual()) {
                continue;
            }
            if (isExternalDevice(inputDevice) && !TextUtils.isEmpty(inputDevice.getName().trim())) {
                externalDevices.add(inputDevice);
            }
        }
        return externalDevices;
    }

    private boolean isExternalDevice(InputDevice inputDevice) {
        boolean isExternal = false;
        try {
            isExternal = inputDevice == null ? false : (Boolean) InputDevice.class.getDeclaredMethod("isExternal").invoke(inputDevice);
        } catch (Exception e) {
        }
        return isExternal;
    }

    /**
     * Called whenever the input manager detects that a device has been added.
     * This will only be called on the main thread.
     *
     * @param deviceId The id of the input device that was added.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(new Intent(ACTION_INPUT_DEVICE_CHANGED));
    }

    /**
     * Called whenever the input manager detects that the configuration of a device has changed.
     * This will only be called on the main thread.
     *
     * @param deviceId The id of the input device that changed.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * Called whenever the input manager detects that a device has been removed.
     * This will only be called on the main thread.
     *
     * @param deviceId The id of the input device that was removed.
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(new Intent(ACTION_INPUT_DEVICE_CHANGED));
    }
}
