/*
 * Exercises the NetLocationAMap module's JS methods under Robolectric by calling each with JSON
 * params and a callback that collects every JSONObject reply in order. The privacy tests look at
 * no reply; they check whether a fresh AMap location client answers. The shipping-note tests drive
 * start, send, pause, stop and restart against the LocationOpenApi stub and assert the notes and
 * refusal codes that come back. Each test uses its own note numbers, so none depends on notes
 * another test left in the stub's static state.
 */
package com.tools.netlocationamap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** Drives the module as the host joins it: one instance with mUniSDKInstance on an Activity. */
@RunWith(RobolectricTestRunner.class)
public class NetLocationAMapTest {
    private final NetLocationAMap module = new NetLocationAMap();
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * The lambda implements the stub callback's single method. The cast means any reply that is
     * not a JSONObject throws ClassCastException.
     */
    private final UniJSCallback callback = data -> replies.add((JSONObject) data);

    @Before
    public void setUp() {
        // setup() takes the Activity through create, start and resume. The module reaches its
        // Context through this instance, as amapAnswers does.
        module.mUniSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Whether a new AMap location client answers a location request within the given time. */
    private boolean amapAnswers(long millis) throws Exception {
        AMapLocationClient client = new AMapLocationClient(module.mUniSDKInstance.getContext());
        // This is a one-element array because the listener lambda can only capture an effectively
        // final local.
        boolean[] answered = {false};
        client.setLocationListener(location -> answered[0] = true);
        client.startLocation();
        long end = System.currentTimeMillis() + millis;
        // The loop idles the main looper so that posted location callbacks run, and polls every 50
        // ms. For example, 2000 ms gives about 40 polls before it gives up and returns false.
        while (!answered[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The client is destroyed so that the next check starts from a new client.
        client.onDestroy();
        return answered[0];
    }

    private JSONObject call(BiConsumer<JSONObject, UniJSCallback> method, JSONObject params) {
        method.accept(params, callback);
        // The latest reply is taken. If the method never replied, an empty list gives index -1 and
        // throws. If it replied nothing this time, an earlier reply is returned instead.
        return replies.get(replies.size() - 1);
    }

    private JSONObject auth() {
        // The vehicle and driver given here are the values the start and send tests expect to be
        // filled in when their own are empty.
        return call(module::auth, JSON.parseObject("{appId:'app',appSecurity:'secret',enterpriseSenderCode:'E1',"
                + "environment:'debug',vehicleNumber:'V-AUTH',driverName:'D-AUTH'}"));
    }

    /** Params for start, send, pause, stop and restart: the given notes, with their routes. */
    private static JSONObject notes(String... numbers) {
        JSONArray infos = new JSONArray();
        for (String number : numbers) {
            // Fastjson accepts these unquoted keys and single quotes. Every note shares serial
            // number 0001, so notes differ only by their number.
            infos.add(JSON.parseObject("{shippingNoteNumber:'" + number + "',serialNumber:'0001',"
                    + "startCountrySubdivisionCode:'310115',startLatitude:31.22,startLongitude:121.54,startLocationText:'Pudong',"
                    + "endCountrySubdivisionCode:'110105',endLatitude:39.92,endLongitude:116.44,endLocationText:'Chaoyang'}"));
        }
        return new JSONObject().fluentPut("remark", "test").fluentPut("shippingNoteInfos", infos);
    }

    /** The notes of a success reply; result.list must be JSON text. */
    private static JSONArray list(JSONObject reply) {
        assertEquals("onSuccess", reply.getString("eventType"));
        assertTrue(reply.getBoolean("status"));
        // result.list must be a String. A list sent as an array throws ClassCastException here.
        return JSON.parseArray((String) reply.getJSONObject("result").get("list"));
    }

    private static void assertRefused(JSONObject reply, int code) {
        assertEquals(false, reply.get("status"));
        // The stub hands the code to onFailure as a String such as "1002". Comparing against an
        // int means the reply must carry it as an Integer.
        assertEquals(code, reply.get("code"));
        assertEquals("onFailure", reply.get("eventType"));
    }

    private void privacy(boolean show, boolean info, boolean agree) {
        module.updatePrivacyShowForMap(JSON.parseObject("{isPrivacyShowStatus:" + show + ",isPrivacyInfoStatus:" + info + "}"), callback);
        module.updatePrivacyAgreeForMap(JSON.parseObject("{isPrivacyAgreeStatus:" + agree + "}"), callback);
    }

    @Test
    public void updatePrivacyShowForMapHandsBothFlagsToAMap() throws Exception {
        // AMap is expected to answer only when show, info and agree are all true. Refused cases
        // wait 2000 ms and the accepted case waits up to 5000 ms.
        privacy(false, true, true);
        assertFalse(amapAnswers(2000));
        privacy(true, false, true);
        assertFalse(amapAnswers(2000));
        privacy(true, true, true);
        assertTrue(amapAnswers(5000));
        // The privacy methods must send no reply at all.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void updatePrivacyAgreeForMapHandsTheFlagToAMap() throws Exception {
        privacy(true, true, false);
        assertFalse(amapAnswers(2000));
        privacy(true, true, true);
        assertTrue(amapAnswers(5000));
    }

    @Test
    public void initRepliesOnInitOnEveryCall() {
        // The loop runs twice so that a repeated init must still reply.
        for (int i = 0; i < 2; i++) {
            JSONObject reply = call(module::init, new JSONObject());
            assertEquals(true, reply.get("status"));
            assertEquals(0, reply.get("code"));
            assertEquals("onInit", reply.get("msg"));
            assertEquals("onInit", reply.get("eventType"));
        }
    }

    @Test
    public void authPassesWithReleaseByDefaultAndRefusesAnEmptyCredential() {
        // No environment is given, so the stub's log line ending "E7 in release" shows that
        // release was passed. A passing auth gives an empty list.
        assertEquals(0, list(call(module::auth, JSON.parseObject("{appId:'app',appSecurity:'secret',enterpriseSenderCode:'E7'}"))).size());
        assertTrue(ShadowLog.getLogsForTag("LocationOpenApi").get(0).msg.endsWith("E7 in release"));
        // An empty appId makes the stub refuse with 1002.
        assertRefused(call(module::auth, JSON.parseObject("{appId:'',appSecurity:'secret',enterpriseSenderCode:'E7'}")), 1002);
    }

    @Test
    public void startReportsTheNotesInOrderWithAuthsVehicleAndDriver() {
        auth();
        // An empty vehicle number would make the stub refuse with 1005. Success therefore shows
        // the auth's vehicle was used, and the notes keep their given order, B then A.
        JSONArray notes = list(call(module::start, notes("START-B", "START-A").fluentPut("vehicleNumber", "")));
        assertEquals(2, notes.size());
        assertEquals("START-B", notes.getJSONObject(0).getString("shippingNoteNumber"));
        assertEquals("START-A", notes.getJSONObject(1).getString("shippingNoteNumber"));
        JSONObject note = notes.getJSONObject(1);
        assertEquals("V-AUTH", note.getString("vehicleNumber"));
        assertEquals("D-AUTH", note.getString("driverName"));
        assertEquals(0, note.getIntValue("sendCount"));
        // 60000 is the stub's INTERVAL, set on start along with zeroed counts.
        assertEquals(60000, note.getIntValue("interval"));
        // START-A is running already, so start is refused with 1007.
        assertRefused(call(module::start, notes("START-A")), 1007);
    }

    @Test
    public void sendCountsAReportAndKeepsTheLatestVehicle() {
        auth();
        list(call(module::start, notes("SEND-1").fluentPut("vehicleNumber", "V-START")));
        // The driver falls back to D-AUTH while the vehicle stays V-START from start. sendCount
        // goes from 0 to 1.
        JSONObject note = list(call(module::send, notes("SEND-1").fluentPut("driverName", ""))).getJSONObject(0);
        assertEquals(1, note.getIntValue("sendCount"));
        assertEquals(1, note.getIntValue("alreadySendCount"));
        assertEquals("V-START", note.getString("vehicleNumber"));
        assertEquals("D-AUTH", note.getString("driverName"));
        assertEquals(39.92, note.getDoubleValue("endLatitude"), 0);
        assertEquals(116.44, note.getDoubleValue("endLongitude"), 0);
    }

    @Test
    public void pauseStopsSendsUntilRestart() {
        auth();
        list(call(module::start, notes("PAUSE-1")));
        list(call(module::send, notes("PAUSE-1")));
        assertEquals(1, list(call(module::pause, notes("PAUSE-1"))).size());
        // A paused note is not running, so send is refused with 1008.
        assertRefused(call(module::send, notes("PAUSE-1")), 1008);
        JSONObject note = list(call(module::restart, notes("PAUSE-1"))).getJSONObject(0);
        // Restart zeroes sendCount only, so alreadySendCount keeps its 1.
        assertEquals(0, note.getIntValue("sendCount"));
        assertEquals(1, note.getIntValue("alreadySendCount"));
        list(call(module::send, notes("PAUSE-1")));
    }

    @Test
    public void stopEndsTheNotesAndRestartRunsThemAgain() {
        auth();
        list(call(module::start, notes("STOP-1", "STOP-2")));
        assertEquals(2, list(call(module::stop, notes("STOP-1", "STOP-2"))).size());
        assertRefused(call(module::send, notes("STOP-1")), 1008);
        // A stopped note is neither running nor paused, so stop is refused with 1009. The restart
        // that follows makes it running, which a second restart refuses with 1010.
        assertRefused(call(module::stop, notes("STOP-1")), 1009);
        list(call(module::restart, notes("STOP-1")));
        assertRefused(call(module::restart, notes("STOP-1")), 1010);
    }
}
