/*
 * Backend replacement (stubs/): the calls of the user part of the app.
 */
package backend;

final class UserCalls {

	private UserCalls() {
	}

	static void register(Backend backend) {
	}
}
