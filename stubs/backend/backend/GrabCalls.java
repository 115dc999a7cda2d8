/*
 * Backend replacement (stubs/): the calls of the grab part of the app.
 */
package backend;

final class GrabCalls {

	private GrabCalls() {
	}

	static void register(Backend backend) {
	}
}
