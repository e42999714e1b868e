/*
 * Stand-in for React Native's JS runtime (the native bridge and JS engine, whose libraries don't
 * load on the JVM under Robolectric). It does for the tests what the bridge does for the JS app:
 * builds the native modules of a ReactPackage on a ReactApplicationContext bound to the host
 * activity, calls their @ReactMethods by module and method name with JS-shaped arguments (a Map
 * becomes a ReadableMap, a callback or promise argument collects what the module answers), and
 * hands the host's activity results to the modules.
 */
package com.garberen.stub;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReactRuntime {
    /** What an asynchronous call answered: the callback's arguments, or the promise's outcome. */
    public static final class Answer implements Callback, Promise {
        public final List<Object> values = new ArrayList<>();
        public boolean settled;
        public Object resolved;
        public String errorCode;
        public String errorMessage;

        @Override
        public void invoke(Object... args) {
            settled = true;
            java.util.Collections.addAll(values, args);
        }

        @Override
        public void resolve(Object value) {
            settled = true;
            resolved = value;
        }

        private void fail(String code, String message, Throwable throwable) {
            settled = true;
            errorCode = code;
            errorMessage = message != null ? message : throwable != null ? throwable.getMessage() : null;
        }

        @Override public void reject(String code, String message) { fail(code, message, null); }
        @Override public void reject(String code, Throwable throwable) { fail(code, null, throwable); }
        @Override public void reject(String code, String message, Throwable throwable) { fail(code, message, throwable); }
        @Override public void reject(Throwable throwable) { fail(null, null, throwable); }
        @Override public void reject(Throwable throwable, WritableMap userInfo) { fail(null, null, throwable); }
        @Override public void reject(String code, WritableMap userInfo) { fail(code, null, null); }
        @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { fail(code, null, throwable); }
        @Override public void reject(String code, String message, WritableMap userInfo) { fail(code, message, null); }
        @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { fail(code, message, throwable); }
        @Override public void reject(String message) { fail(null, message, null); }
    }

    public final ReactApplicationContext context;
    private final Map<String, NativeModule> modules = new HashMap<>();

    public ReactRuntime(Activity host, ReactPackage... packages) {
        context = new ReactApplicationContext(host.getApplicationContext());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        context.onHostResume(host);
    }

    public NativeModule module(String name) {
        NativeModule module = modules.get(name);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + name);
        }
        return module;
    }

    /**
     * Calls module.method as JS would: a blocking method's return value, or else the Answer that
     * its callback or promise argument settles.
     */
    public Object call(String moduleName, String methodName, Object... jsArgs) throws Exception {
        NativeModule module = module(moduleName);
        for (Method method : module.getClass().getMethods()) {
            ReactMethod annotation = method.getAnnotation(ReactMethod.class);
            if (annotation == null || !method.getName().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            Answer answer = new Answer();
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class || types[i] == Promise.class) {
                    args[i] = answer;
                } else {
                    Object arg = jsArgs[next++];
                    args[i] = arg instanceof Map ? readableMap((Map<?, ?>) arg) : arg;
                }
            }
            Object result = method.invoke(module, args);
            return annotation.isBlockingSynchronousMethod() ? result : answer;
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }

    /** An activity result of the host, handed to the modules that listen for them. */
    public void activityResult(Activity host, int requestCode, int resultCode, Intent data) {
        context.onActivityResult(host, requestCode, resultCode, data);
    }

    private static JavaOnlyMap readableMap(Map<?, ?> map) {
        List<Object> keysAndValues = new ArrayList<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            keysAndValues.add(String.valueOf(e.getKey()));
            keysAndValues.add(e.getValue());
        }
        return JavaOnlyMap.of(keysAndValues.toArray());
    }
}
