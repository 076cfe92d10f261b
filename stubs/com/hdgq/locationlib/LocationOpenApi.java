// Stand-in for the freight platform's location SDK, which reports to the platform's server; it can't be had here.
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps its state in memory for the process and answers at once, on the calling thread. Notes are
 * matched by shippingNoteNumber and serialNumber; replies carry the stored notes, with the vehicle
 * and driver of the latest call. Refusal codes handed to onFailure:
 * 1001 init was not called; 1002 appId, appSecurity or enterpriseSenderCode is empty;
 * 1003 the environment is neither "debug" nor "release"; 1004 no auth has passed;
 * 1005 the vehicle number or driver name is empty; 1006 a note lacks its shippingNoteNumber or
 * serialNumber; 1007 start: a note is running already; 1008 send or pause: a note is not running;
 * 1009 stop: a note is neither running nor paused; 1010 restart: a note is neither paused nor stopped.
 */
public final class LocationOpenApi {
    private static final String TAG = "LocationOpenApi";
    /** Reporting interval of a running note, in ms. */
    public static final long INTERVAL = 60000;
    private static final String RUNNING = "running";
    private static final String PAUSED = "paused";
    private static final String STOPPED = "stopped";

    private static Application application;
    private static boolean authorised;
    private static final Map<String, ShippingNoteInfo> notes = new HashMap<>();
    private static final Map<String, String> states = new HashMap<>();

    private LocationOpenApi() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (application == null) {
            listener.onFailure("1001", "SDK not initialised");
        } else if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecurity) || TextUtils.isEmpty(enterpriseSenderCode)) {
            listener.onFailure("1002", "empty credential");
        } else if (!"debug".equals(environment) && !"release".equals(environment)) {
            listener.onFailure("1003", "unknown environment: " + environment);
        } else {
            authorised = true;
            Log.i(TAG, "auth passed for " + enterpriseSenderCode + " in " + environment);
            listener.onSuccess(new ArrayList<>());
        }
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] infos, OnResultListener listener) {
        reply(listener, vehicleNumber, driverName, infos, "1007", "running already",
                Arrays.asList(null, PAUSED, STOPPED), RUNNING, note -> {
                    note.setInterval(INTERVAL);
                    note.setSendCount(0);
                    note.setAlreadySendCount(0);
                });
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnSendResultListener listener) {
        try {
            listener.onSuccess(change(vehicleNumber, driverName, infos, "1008", "not running",
                    Arrays.asList(RUNNING), RUNNING, note -> {
                        note.setSendCount(note.getSendCount() + 1);
                        note.setAlreadySendCount(note.getAlreadySendCount() + 1);
                    }));
        } catch (Refusal r) {
            listener.onFailure(r.code, r.getMessage(), Arrays.asList(infos));
        }
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] infos, OnResultListener listener) {
        reply(listener, vehicleNumber, driverName, infos, "1008", "not running",
                Arrays.asList(RUNNING), PAUSED, note -> { });
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] infos, OnResultListener listener) {
        reply(listener, vehicleNumber, driverName, infos, "1009", "neither running nor paused",
                Arrays.asList(RUNNING, PAUSED), STOPPED, note -> { });
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] infos, OnResultListener listener) {
        reply(listener, vehicleNumber, driverName, infos, "1010", "neither paused nor stopped",
                Arrays.asList(PAUSED, STOPPED), RUNNING, note -> note.setSendCount(0));
    }

    private static void reply(OnResultListener listener, String vehicleNumber, String driverName, ShippingNoteInfo[] infos,
                              String code, String refusal, List<String> from, String to, Consumer<ShippingNoteInfo> update) {
        try {
            listener.onSuccess(change(vehicleNumber, driverName, infos, code, refusal, from, to, update));
        } catch (Refusal r) {
            listener.onFailure(r.code, r.getMessage());
        }
    }

    /**
     * Checks every note first, then moves each from one of the states in {@code from} to {@code to}
     * and returns the stored notes in the given order.
     */
    private static List<ShippingNoteInfo> change(String vehicleNumber, String driverName, ShippingNoteInfo[] infos,
                                                 String code, String refusal, List<String> from, String to,
                                                 Consumer<ShippingNoteInfo> update) throws Refusal {
        if (application == null) {
            throw new Refusal("1001", "SDK not initialised");
        }
        if (!authorised) {
            throw new Refusal("1004", "not authenticated");
        }
        if (TextUtils.isEmpty(vehicleNumber) || TextUtils.isEmpty(driverName)) {
            throw new Refusal("1005", "vehicle number or driver name empty");
        }
        String[] keys = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            if (TextUtils.isEmpty(infos[i].getShippingNoteNumber()) || TextUtils.isEmpty(infos[i].getSerialNumber())) {
                throw new Refusal("1006", "shippingNoteNumber or serialNumber empty");
            }
            keys[i] = infos[i].getShippingNoteNumber() + "/" + infos[i].getSerialNumber();
            if (!from.contains(states.get(keys[i]))) {
                throw new Refusal(code, keys[i] + " " + refusal);
            }
        }
        List<ShippingNoteInfo> result = new ArrayList<>();
        for (int i = 0; i < infos.length; i++) {
            if (from.contains(null)) {
                // start, the one call that takes unknown notes, stores the given note anew
                notes.put(keys[i], infos[i]);
            }
            ShippingNoteInfo note = notes.get(keys[i]);
            note.setVehicleNumber(vehicleNumber);
            note.setDriverName(driverName);
            update.accept(note);
            states.put(keys[i], to);
            result.add(note);
        }
        return result;
    }

    private static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
