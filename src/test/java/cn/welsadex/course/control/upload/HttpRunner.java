package cn.welsadex.course.control.upload;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with org.apache.http taken from the httpclient jar only: the sandbox would otherwise
 * mix android-all's old SSLSocketFactory into httpclient 4.5, and every https request of Volley's
 * HttpClientStack dies with IncompatibleClassChangeError.
 */
public class HttpRunner extends RobolectricTestRunner {
    public HttpRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
