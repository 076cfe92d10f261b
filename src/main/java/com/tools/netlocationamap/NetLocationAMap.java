/*
 * A uni-app native module that exposes a location-reporting SDK (LocationOpenApi) and the AMap
 * privacy switches to JavaScript. Each SDK-facing JS method first runs the one-time init(), and
 * the SDK calls also draw on vehicleNumber and driverName. auth sets those two fields, and later
 * start, send, pause, stop and restart replace them only when they pass non-empty values. Those
 * five methods turn the JSON shippingNoteInfos array into ShippingNoteInfo objects through
 * toShippingNoteInfos and hand them to the SDK with a listener. The listener reports back through
 * sendMessage, which wraps status, code, msg, eventType and an optional result in one JSON object.
 */
package com.tools.netlocationamap;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

public class NetLocationAMap extends UniModule {
    private static final String TAG = "NetLocationAMap";
    /**
     * Guards the one-time SDK initialization for this module instance; nothing in the class sets
     * it back to false.
     */
    private boolean isInit = false;
    /**
     * Null until auth or one of the service calls supplies it; afterwards it holds the last value
     * set there and is used whenever a call omits it.
     */
    private String vehicleNumber;
    private String driverName;
    public NetLocationAMap(){
    }
    /**
     * Sends the reply shape shared by every reply: status flag, numeric code, message and event
     * name. invokeAndKeepAlive leaves the JS callback usable for further invocations instead of
     * releasing it after this one.
     */
    public void sendMessage(UniJSCallback callback,boolean status,int code,String msg,String eventType){
        JSONObject object = new JSONObject();
        try {
            object.put("status",status);
            object.put("code",code);
            object.put("msg",msg);
            object.put("eventType",eventType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invokeAndKeepAlive(object);
    }
    /**
     * Same payload as the overload above, plus a nested result object; the success listeners use
     * it to return the list of shipping notes.
     */
    public void sendMessage(UniJSCallback callback,boolean status,int code,String msg,String eventType,JSONObject result){
        JSONObject object = new JSONObject();
        try {
            object.put("status",status);
            object.put("code",code);
            object.put("msg",msg);
            object.put("eventType",eventType);
            object.put("result",result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invokeAndKeepAlive(object);
    }
    /**
     * 隐私合规信息获取
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void updatePrivacyShowForMap(JSONObject params,UniJSCallback callback){
        // fastjson's getBoolean returns a Boolean, so unboxing into a primitive needs both keys
        // present; a missing key raises a NullPointerException.
        boolean isPrivacyShowStatus = params.getBoolean("isPrivacyShowStatus");
        boolean isPrivacyInfoStatus = params.getBoolean("isPrivacyInfoStatus");
        AMapLocationClient.updatePrivacyShow(mUniSDKInstance.getContext(),isPrivacyShowStatus,isPrivacyInfoStatus);
    }

    /**
     * 将隐私合规结果传给地图SDK
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void updatePrivacyAgreeForMap(JSONObject params,UniJSCallback callback){
        // Same unboxing rule: isPrivacyAgreeStatus must be present in params.
        boolean isPrivacyAgreeStatus=params.getBoolean("isPrivacyAgreeStatus");
        AMapLocationClient.updatePrivacyAgree(mUniSDKInstance.getContext(),isPrivacyAgreeStatus);
    }
    /**
     * 初始化SDK
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject params,UniJSCallback callback){
        // Initializes the SDK if needed, then always replies with status true, code 0 and
        // eventType onInit, even when the SDK was already initialized earlier.
        init();
        sendMessage(callback,true,0,"onInit","onInit");
    }
    public void init(){
        if(!isInit){
            // The module context must be an Activity, since its Application is what the SDK is
            // given; any other context type fails the cast here.
            LocationOpenApi.init(((Activity)mUniSDKInstance.getContext()).getApplication());
            // Set only after LocationOpenApi.init returns, so if init throws, the flag stays false
            // and the next call tries again.
            isInit = true;
        }
    }
    /**
     * 鉴权认证接口
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void auth(JSONObject params,UniJSCallback callback){
        // Ensures the SDK is initialized before authenticating, so JS does not have to call init
        // first.
        init();
        String appId = params.getString("appId");
        String appSecurity = params.getString("appSecurity");
        String enterpriseSenderCode = params.getString("enterpriseSenderCode");
        String environmentName = params.getString("environment");
        // Falls back to "release" when the environment key is missing or empty; any non-empty
        // value is passed through unchanged.
        String environment = "release";
        if(!TextUtils.isEmpty(environmentName)){
            environment = environmentName;
        }
        // Unlike the service calls, auth overwrites the cached vehicle and driver unconditionally,
        // so omitting either key here resets it to null.
        vehicleNumber = params.getString("vehicleNumber");
        driverName = params.getString("driverName");
        // The SDK reports the outcome asynchronously through the listener built by resultCallback,
        // which forwards it to this JS callback.
        LocationOpenApi.auth(mUniSDKInstance.getContext(),  appId,appSecurity,enterpriseSenderCode,environment, resultCallback(callback));
    }

    /**
     * 启动服务
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void start(JSONObject params,UniJSCallback callback){
        init();
        String newVehicleNumber = params.getString("vehicleNumber");
        // Only a non-empty value replaces the cache: after auth with vehicleNumber "A", a start
        // call with "" or no key still uses "A".
        if(!TextUtils.isEmpty(newVehicleNumber)){
            vehicleNumber = newVehicleNumber;
        }
        String newDriverName = params.getString("driverName");
        if(!TextUtils.isEmpty(newDriverName)){
            driverName = newDriverName;
        }
        String remark = params.getString("remark");
        // shippingNoteInfos must be present; toShippingNoteInfos calls size() on it, so a missing
        // key makes this call throw before the SDK is reached.
        JSONArray shippingNoteInfos = params.getJSONArray("shippingNoteInfos");
        ShippingNoteInfo[] notes = toShippingNoteInfos(shippingNoteInfos);
        // The remark is passed as given, possibly null; it is never cached between calls.
        LocationOpenApi.start(mUniSDKInstance.getContext(),vehicleNumber,driverName,remark,notes,resultCallback(callback));
    }

    /**
     * 发送报文
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void send(JSONObject params,UniJSCallback callback){
        // Same parameter handling as start; only the SDK entry point and the listener type differ.
        init();
        String newVehicleNumber = params.getString("vehicleNumber");
        if(!TextUtils.isEmpty(newVehicleNumber)){
            vehicleNumber = newVehicleNumber;
        }
        String newDriverName = params.getString("driverName");
        if(!TextUtils.isEmpty(newDriverName)){
            driverName = newDriverName;
        }
        String remark = params.getString("remark");
        JSONArray shippingNoteInfos = params.getJSONArray("shippingNoteInfos");
        ShippingNoteInfo[] notes = toShippingNoteInfos(shippingNoteInfos);
        // send uses sendResultCallback, whose failure callback also receives a note list that the
        // listener does not forward.
        LocationOpenApi.send(mUniSDKInstance.getContext(),vehicleNumber,driverName,remark,notes,sendResultCallback(callback));
    }

    /**
     * 暂停服务
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void pause(JSONObject params,UniJSCallback callback){
        // Pause repeats the start parameter flow; the vehicle and driver it caches stay in effect
        // for later calls.
        init();
        String newVehicleNumber = params.getString("vehicleNumber");
        if(!TextUtils.isEmpty(newVehicleNumber)){
            vehicleNumber = newVehicleNumber;
        }
        String newDriverName = params.getString("driverName");
        if(!TextUtils.isEmpty(newDriverName)){
            driverName = newDriverName;
        }
        String remark = params.getString("remark");
        JSONArray shippingNoteInfos = params.getJSONArray("shippingNoteInfos");
        ShippingNoteInfo[] notes = toShippingNoteInfos(shippingNoteInfos);
        LocationOpenApi.pause(mUniSDKInstance.getContext(),vehicleNumber,driverName,remark,notes ,resultCallback(callback));
    }

    /**
     * 停止服务
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void stop(JSONObject params,UniJSCallback callback){
        // Stop repeats the start parameter flow and does not clear isInit or the cached vehicle
        // and driver.
        init();
        String newVehicleNumber = params.getString("vehicleNumber");
        if(!TextUtils.isEmpty(newVehicleNumber)){
            vehicleNumber = newVehicleNumber;
        }
        String newDriverName = params.getString("driverName");
        if(!TextUtils.isEmpty(newDriverName)){
            driverName = newDriverName;
        }
        String remark = params.getString("remark");
        JSONArray shippingNoteInfos = params.getJSONArray("shippingNoteInfos");
        ShippingNoteInfo[] notes = toShippingNoteInfos(shippingNoteInfos);
        LocationOpenApi.stop(mUniSDKInstance.getContext(),vehicleNumber,driverName,remark,notes ,resultCallback(callback));
    }

    /**
     * 重新启动
     * @param params
     * @param callback
     */
    @UniJSMethod(uiThread = true)
    public void restart(JSONObject params,UniJSCallback callback){
        // Restart repeats the start parameter flow with the same listener type as start, pause and
        // stop.
        init();
        String newVehicleNumber = params.getString("vehicleNumber");
        if(!TextUtils.isEmpty(newVehicleNumber)){
            vehicleNumber = newVehicleNumber;
        }
        String newDriverName = params.getString("driverName");
        if(!TextUtils.isEmpty(newDriverName)){
            driverName = newDriverName;
        }
        String remark = params.getString("remark");
        JSONArray shippingNoteInfos = params.getJSONArray("shippingNoteInfos");
        ShippingNoteInfo[] notes = toShippingNoteInfos(shippingNoteInfos);
        LocationOpenApi.restart(mUniSDKInstance.getContext(),vehicleNumber,driverName,remark,notes , resultCallback(callback));
    }
    /**
     * Builds an array with one note per JSON element, in the same order, copying eleven fields. An
     * empty array yields an empty note array, and a missing key yields a null String or Double for
     * that field.
     */
    public ShippingNoteInfo[] toShippingNoteInfos(JSONArray shippingNoteInfos){
        int length = shippingNoteInfos.size();
        ShippingNoteInfo[] notes =new ShippingNoteInfo[length];
        for (int j = 0; j < length; j++) {
            ShippingNoteInfo note = new ShippingNoteInfo();
            // The slot is filled before the setters run, so each entry in the returned array is
            // the fully populated note by the time the loop moves on.
            notes[j] = note;
            String shippingNoteNumber = shippingNoteInfos.getJSONObject(j).getString("shippingNoteNumber");
            note.setShippingNoteNumber(shippingNoteNumber);
            String serialNumber = shippingNoteInfos.getJSONObject(j).getString("serialNumber");
            note.setSerialNumber(serialNumber);
            String startCountrySubdivisionCode = shippingNoteInfos.getJSONObject(j).getString("startCountrySubdivisionCode");
            note.setStartCountrySubdivisionCode(startCountrySubdivisionCode);
            // The JSON keys use "start" while the locals say "begin"; the start latitude and
            // longitude keys are what feed the start setters.
            Double beginLatitude = shippingNoteInfos.getJSONObject(j).getDouble("startLatitude");
            note.setStartLatitude(beginLatitude);
            Double beginLongitude = shippingNoteInfos.getJSONObject(j).getDouble("startLongitude");
            note.setStartLongitude(beginLongitude);
            String beginLocationText = shippingNoteInfos.getJSONObject(j).getString("startLocationText");
            note.setStartLocationText(beginLocationText);
            String endCountrySubdivisionCode = shippingNoteInfos.getJSONObject(j).getString("endCountrySubdivisionCode");
            note.setEndCountrySubdivisionCode(endCountrySubdivisionCode);
            Double endLatitude = shippingNoteInfos.getJSONObject(j).getDouble("endLatitude");
            note.setEndLatitude(endLatitude);
            Double endLongitude = shippingNoteInfos.getJSONObject(j).getDouble("endLongitude");
            note.setEndLongitude(endLongitude);
            String endLocationText = shippingNoteInfos.getJSONObject(j).getString("endLocationText");
            note.setEndLocationText(endLocationText);
        }
        return notes;
    }
    /**
     * Adapts the SDK's OnResultListener to the JS callback for auth, start, pause, stop and
     * restart. Failures become status false with the SDK code, and successes become status true,
     * code 0 plus the note list.
     */
    OnResultListener resultCallback(UniJSCallback callback){
        return  new OnResultListener(){
            @Override
            public void onFailure(String code, String message) {
                // The SDK's string code is parsed as an int, so "1001" becomes 1001; a non-numeric
                // code throws NumberFormatException here and no reply reaches JS.
                sendMessage(callback,false,Integer.parseInt(code),message,"onFailure");
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                // Serializes each returned note into fifteen fields, covering its send counters,
                // interval, identifiers, driver, vehicle and start and end locations. The result
                // is then wrapped under the key "list".
                JSONObject object = new JSONObject();
                JSONArray result = new JSONArray();
                for(int i = 0 ;i <shippingNoteInfos.size();i++){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("alreadySendCount",shippingNoteInfos.get(i).getAlreadySendCount());
                        obj.put("driverName",shippingNoteInfos.get(i).getDriverName());
                        obj.put("vehicleNumber",shippingNoteInfos.get(i).getVehicleNumber());
                        obj.put("interval",shippingNoteInfos.get(i).getInterval());
                        obj.put("sendCount",shippingNoteInfos.get(i).getSendCount());
                        obj.put("serialNumber",shippingNoteInfos.get(i).getSerialNumber());
                        obj.put("shippingNoteNumber",shippingNoteInfos.get(i).getShippingNoteNumber());
                        obj.put("endCountrySubdivisionCode",shippingNoteInfos.get(i).getEndCountrySubdivisionCode());
                        obj.put("endLatitude",shippingNoteInfos.get(i).getEndLatitude());
                        obj.put("endLocationText",shippingNoteInfos.get(i).getEndLocationText());
                        obj.put("endLongitude",shippingNoteInfos.get(i).getEndLongitude());

                        obj.put("startCountrySubdivisionCode",shippingNoteInfos.get(i).getStartCountrySubdivisionCode());
                        obj.put("startLatitude",shippingNoteInfos.get(i).getStartLatitude());
                        obj.put("startLocationText",shippingNoteInfos.get(i).getStartLocationText());
                        obj.put("startLongitude",shippingNoteInfos.get(i).getStartLongitude());
                        // An object is appended only when all of its puts succeed; a failing note
                        // is logged and left out of the list.
                        result.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The list is stored as a JSON string, not an array, so JS receives
                    // result.list like "[{...}]" and must parse it.
                    object.put("list",result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the result overload, so the JS side sees eventType onSuccess with the
                // serialized list in result.
                sendMessage(callback,true,0,"onSuccess","onSuccess",object);
            }
        };
    }

    /**
     * Adapts OnSendResultListener for send, producing the same reply shapes as resultCallback. The
     * field order differs, but the fifteen keys are the same.
     */
    OnSendResultListener sendResultCallback(UniJSCallback callback){
        return  new OnSendResultListener(){
            @Override
            public void onFailure(String code, String message, List<ShippingNoteInfo> shippingNoteInfos) {
                // The failed notes supplied with the failure are not included; JS receives only
                // the parsed code and the message.
                sendMessage(callback,false,Integer.parseInt(code),message,"onFailure");
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                JSONObject object = new JSONObject();
                JSONArray result = new JSONArray();
                // An empty list from the SDK still produces a reply whose list is the string "[]".
                for(int i = 0 ;i <shippingNoteInfos.size();i++){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("alreadySendCount",shippingNoteInfos.get(i).getAlreadySendCount());
                        obj.put("driverName",shippingNoteInfos.get(i).getDriverName());
                        obj.put("endCountrySubdivisionCode",shippingNoteInfos.get(i).getEndCountrySubdivisionCode());
                        obj.put("endLatitude",shippingNoteInfos.get(i).getEndLatitude());
                        obj.put("endLocationText",shippingNoteInfos.get(i).getEndLocationText());
                        obj.put("endLongitude",shippingNoteInfos.get(i).getEndLongitude());

                        obj.put("interval",shippingNoteInfos.get(i).getInterval());
                        obj.put("sendCount",shippingNoteInfos.get(i).getSendCount());
                        obj.put("serialNumber",shippingNoteInfos.get(i).getSerialNumber());
                        obj.put("shippingNoteNumber",shippingNoteInfos.get(i).getShippingNoteNumber());
                        obj.put("startCountrySubdivisionCode",shippingNoteInfos.get(i).getStartCountrySubdivisionCode());
                        obj.put("startLatitude",shippingNoteInfos.get(i).getStartLatitude());
                        obj.put("startLocationText",shippingNoteInfos.get(i).getStartLocationText());
                        obj.put("startLongitude",shippingNoteInfos.get(i).getStartLongitude());
                        obj.put("vehicleNumber",shippingNoteInfos.get(i).getVehicleNumber());
                        result.add(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Stored as a string for the same reason as in resultCallback, so both
                    // listeners return the list in one shape.
                    object.put("list",result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replies with status true, code 0 and the stringified list under result.list.
                sendMessage(callback,true,0,"onSuccess","onSuccess",object);
            }
        };
    }

}
