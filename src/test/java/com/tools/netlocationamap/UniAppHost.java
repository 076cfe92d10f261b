/*
 * Acts as a command-line host. It reads the plugin registry, builds each module type entry by
 * reflection on one shared Activity, then replays a calls file line by line. Lines run in file
 * order on the same module instances, so later calls see the state earlier ones left.
 */
package com.tools.netlocationamap;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: does the uni-app runtime's part and no more. It makes one instance of each module that
 * src/main/assets/dcloud_uniplugins.json registers, on an Activity, then calls, for each line
 * "<module>.<method> <json>" of the file named by -Dcalls, that module's @UniJSMethod with the
 * parsed params and a callback that prints each reply as "<module>.<method> -> <reply>".
 * Run: mvn -q test -Dtest=UniAppHost -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path is relative to the working directory, which is the project root under mvn.
        String plugins = new String(Files.readAllBytes(Paths.get("src/main/assets/dcloud_uniplugins.json")), StandardCharsets.UTF_8);
        Map<String, UniModule> modules = new HashMap<>();
        for (Object group : JSON.parseObject(plugins).getJSONArray("nativePlugins")) {
            for (Object entry : ((JSONObject) group).getJSONArray("plugins")) {
                JSONObject plugin = (JSONObject) entry;
                if ("module".equals(plugin.getString("type"))) {
                    // The module class needs a no-arg constructor. A later entry with the same
                    // name replaces the earlier one in the map.
                    UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
                    module.mUniSDKInstance = new UniSDKInstance(activity);
                    modules.put(plugin.getString("name"), module);
                }
            }
        }
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The line is split at its first space. For example, "m.auth {appId:'a'}" gives call
            // "m.auth" and params {appId:'a'}, and a line with no space gets empty params.
            int space = line.indexOf(' ');
            String call = space < 0 ? line : line.substring(0, space);
            JSONObject params = JSON.parseObject(space < 0 ? "{}" : line.substring(space + 1));
            // The limit of 2 keeps any further dots in the method name. A call with no dot has no
            // names[1] and throws ArrayIndexOutOfBoundsException.
            String[] names = call.split("\\.", 2);
            UniModule module = modules.get(names[0]);
            if (module == null) {
                throw new IllegalArgumentException("no module registered as " + names[0]);
            }
            // getMethod finds only public methods with exactly this signature. Otherwise it throws
            // NoSuchMethodException.
            Method method = module.getClass().getMethod(names[1], JSONObject.class, UniJSCallback.class);
            if (!method.isAnnotationPresent(UniJSMethod.class)) {
                throw new IllegalArgumentException(call + " is not a @UniJSMethod");
            }
            // Each reply is printed, including any later ones if the module keeps the callback.
            UniJSCallback callback = data -> System.out.println(call + " -> " + JSON.toJSONString(data));
            // An exception thrown by the module comes back wrapped in InvocationTargetException
            // and ends the run.
            method.invoke(module, params, callback);
        }
    }
}
