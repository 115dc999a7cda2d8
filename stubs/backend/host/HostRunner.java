/*
 * Robolectric as the app's host here (stubs/, not part of the app): runs a class under
 * Robolectric with the backend replacement started first and the app pointed at it; each test
 * method starts from the seed data. The backend package stays outside Robolectric's sandbox, so
 * one backend serves every test of the JVM.
 */
package host;

import backend.Backend;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			Backend.shared();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected Statement methodBlock(FrameworkMethod method) {
		final Statement test = super.methodBlock(method);
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				Backend.shared().reset();
				test.evaluate();
			}
		};
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("backend.")
				.build();
	}
}
