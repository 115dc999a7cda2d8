/*
 * Backend replacement (stubs/): the calls of the grab part of the app. register also starts the
 * detection stand-in (Detection) that getDetectionSetting names.
 */
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;

final class GrabCalls {

	/** Longer side of the detection image, in pixels, that the app scales its grab box to. */
	static final int IMAGE_MAX_HEIGHT = 240;

	private GrabCalls() {
	}

	static void register(Backend backend) {
		final Detection detection;
		try {
			detection = new Detection(backend, Integer.getInteger("detection.port", 0));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Detection.running = detection;

		backend.register("getDetectionSetting", request -> {
			String description = request.param("detectionSettingDescription");
			if (description == null || description.isEmpty()) {
				throw new Backend.Refused(400, "no detectionSettingDescription");
			}
			return new JSONObject().put("description", description).put("address", "127.0.0.1")
					.put("port", detection.port()).put("imageMaxHeight", IMAGE_MAX_HEIGHT)
					.put("imageQuality", 0.8);
		});

		backend.register("tutorial", request -> new JSONObject().put("photos", backend.db.getJSONArray("tutorial")));
	}
}
