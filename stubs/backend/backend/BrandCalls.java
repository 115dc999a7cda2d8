/*
 * Backend replacement (stubs/): the calls of the brand part of the app.
 */
package backend;

final class BrandCalls {

	private BrandCalls() {
	}

	static void register(Backend backend) {
	}
}
