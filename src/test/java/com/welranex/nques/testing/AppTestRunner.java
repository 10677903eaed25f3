package com.welranex.nques.testing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Runs the app's own Application (the manifest's) under Robolectric against the stand-in server, which runs
 * once per JVM on a free port (StandInServer) and which the app's settings are pointed at.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.get();
    }

    /**
     * The server and its holder stay outside the sandbox, so test code and the runner share one server; so does
     * the RTM service stand-in (io.agora.rtm.hub), so that the app's RTM clients and the server's meet in it.
     */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("io.agora.rtm.hub")
                .doNotAcquireClass(StandInServer.class)
                .build();
    }

    /** ARouter keeps its state in statics of the sandbox's classes: clear it before each new Application. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        sandbox.bootstrappedClass(ARouterReset.class).getMethod("reset").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** The app's calls still running are cancelled before the main looper is reset for the next test. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class.forName(ARouterReset.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("cancelCalls").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
