/*
 * Backend replacement (stubs/): the calls of the feed part of the app.
 */
package backend;

final class FeedCalls {

	private FeedCalls() {
	}

	static void register(Backend backend) {
	}
}
