package com.welranex.nques.onlinemeeting;

import com.welranex.nques.testing.AppTestRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * AppTestRunner, with the RTM service stand-in (io.agora.rtm.hub) outside the sandbox like the
 * stand-in server: the app's RTM clients and the server's are then clients of one service.
 */
public class MeetingTestRunner extends AppTestRunner {

    public MeetingTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("io.agora.rtm.hub")
                .build();
    }
}
