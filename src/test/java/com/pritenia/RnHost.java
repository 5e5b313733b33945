/*
 * Builds in one constructor what the tests need from React Native. That is a context resumed with
 * a built but not yet created MainActivity, so modules see it as the current activity, plus the
 * modules and view managers PriteniaPackage makes on that context.
 */
package com.pritenia;

import static org.mockito.Mockito.mockStatic;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.pritenia.rnmethod.PriteniaPackage;

import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Does React Native's part for the tests: the context, MainActivity as the current activity, the
 * modules and view managers of the project's package, and Arguments.createMap, whose native half
 * is not here.
 */
public class RnHost implements AutoCloseable {
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
    public final List<NativeModule> modules;
    public final List<ViewManager> viewManagers;
    /**
     * Mockito static mocks act only on the thread that made them and must be closed before another
     * can be made there, hence AutoCloseable.
     */
    private final MockedStatic<Arguments> arguments = mockStatic(Arguments.class);

    public RnHost() {
        // Each createMap returns a JavaOnlyMap, which works without native code.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        context.onHostResume(activity);
        PriteniaPackage reactPackage = new PriteniaPackage();
        modules = reactPackage.createNativeModules(context);
        viewManagers = reactPackage.createViewManagers(context);
    }

    public <T> T module(Class<T> type) {
        for (NativeModule module : modules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        // Fails the test when no module is an instance of the type.
        throw new AssertionError(type + " is not in the package");
    }

    @Override
    public void close() {
        arguments.close();
    }
}
