/*
 * Starts the app here (stubs/, the host harness, not part of the app): the backend replacement,
 * then LogoGrabMainActivity under Robolectric, printing the screens it passes through.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartScreens.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("The app failed: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
