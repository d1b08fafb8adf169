package com.heart.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in one preferences file. initSharedPreferences must run first (StartActivity).
 */
public class SharedPreferenceUtil {
    private static final String NAME = "heart_base";
    private static final String KEY_SHOW_PRIVACY = "has_show_privacy";
    private static final String KEY_REQUEST_PER = "has_request_per";
    private static final String KEY_FRONT_CAMERA = "front_camera_id";
    /**
     * Per-camera keys are the prefix plus the camera's did, so did "A1" keeps its card id under
     * "ipc_iccid_A1".
     */
    private static final String PRE_PWD_TIP = "ipc_pwd_tip_";
    private static final String PRE_ICCID = "ipc_iccid_";
    private static final String PRE_DEFAULT_AUDIO = "ipc_default_audio_";

    /**
     * Null until initSharedPreferences runs; each method below would then throw
     * NullPointerException.
     */
    private static SharedPreferences sp;

    public static void initSharedPreferences(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    // Whether the privacy dialog has been answered.
    public static boolean hasShowPrivacy() {
        return sp.getBoolean(KEY_SHOW_PRIVACY, false);
    }

    public static void saveHasShowPrivacy(boolean shown) {
        // apply changes the in-memory value at once and writes the file in the background, without
        // reporting failure.
        sp.edit().putBoolean(KEY_SHOW_PRIVACY, shown).apply();
    }

    // Whether the main screen has asked for permissions (or must not ask).
    public static boolean gethasRequestPer() {
        return sp.getBoolean(KEY_REQUEST_PER, false);
    }

    public static void savehasRequestPer(boolean requested) {
        sp.edit().putBoolean(KEY_REQUEST_PER, requested).apply();
    }

    // Whether the default-password tip was already shown for a camera.
    public static boolean getIpcPwdTipValue(String did) {
        return sp.getBoolean(PRE_PWD_TIP + did, false);
    }

    /**
     * Afterwards getIpcPwdTipValue falls back to its default, false.
     */
    public static void removeIpcPwdTipValue(String did) {
        sp.edit().remove(PRE_PWD_TIP + did).apply();
    }

    // The 4G SIM card id a camera reported; "" if none.
    public static String getIpcIccId(String did) {
        return sp.getString(PRE_ICCID + did, "");
    }

    public static void saveIpcIccId(String did, String iccid) {
        sp.edit().putString(PRE_ICCID + did, iccid).apply();
    }

    public static void saveCamereUseDefaultAudio(String did, boolean useDefault) {
        sp.edit().putBoolean(PRE_DEFAULT_AUDIO + did, useDefault).apply();
    }

    // -1 until a front camera has been found.
    public static int getFrontCameraId() {
        return sp.getInt(KEY_FRONT_CAMERA, -1);
    }

    public static void saveFrontCameraId(int id) {
        sp.edit().putInt(KEY_FRONT_CAMERA, id).apply();
    }
}
