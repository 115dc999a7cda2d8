/*
 * Backend replacement (stubs/): the calls of the start. authenticateDeveloper is the licence
 * check of the developer key; this replacement has no licence server behind it and always
 * refuses it.
 */
package backend;

final class StartCalls {

	private StartCalls() {
	}

	static void register(Backend backend) {
		backend.register("authenticateDeveloper", request -> {
			throw new Backend.Refused(403, "developer key refused");
		});
	}
}
