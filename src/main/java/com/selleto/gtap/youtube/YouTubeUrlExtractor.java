/*
 * Pulls the first stream URL out of a page's HTML. It finds a quoted JSON string stored through a
 * setItem call, unescapes it, maps it with Gson through the YouTubeData classes, and returns that
 * stream's URL. It returns null when the marker is absent.
 */
package com.selleto.gtap.youtube;

import com.google.gson.Gson;

import java.util.Iterator;

public class YouTubeUrlExtractor {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public static String extractYoutubeUrl(String html) throws Exception {

		// Locate the embedded JSON data in the page
		String JSONStart = null;

		String JSONStartFull = "ls.setItem('PIGGYBACK_DATA', \")]}'";
		String JSONStartShrunk = JSONStartFull.replace(" ", "");
		// Uses > 0, so a marker at the very start of the html is not matched. The form without
		// spaces is tried only when the spaced form is absent.
		if (html.indexOf(JSONStartFull) > 0) {
			JSONStart = JSONStartFull;
		} else if (html.indexOf(JSONStartShrunk) > 0) {
			JSONStart = JSONStartShrunk;
		}

		if (JSONStart != null) {

			int x0 = html.indexOf(JSONStart);
			// The end marker is searched from the start position, so an earlier match elsewhere in
			// the page is not used.
			int x1 = html.indexOf("\");", x0);

			String json = html.substring(x0 + JSONStart.length(), x1);

			// The order matters: triple-escaped quotes become single quotes first, then escaped
			// quotes become plain ones, then any backslash left over is removed, which turns
			// escaped ampersands into the text u0026 that the last step replaces.
			json = json.replace("\\\\\\\"", "'");
			json = json.replace("\\\"", "\"");
			json = json.replace("\\", "");
			json = json.replace("u0026", "&");

			YouTube youtube = new YouTube();

			Gson gson = new Gson();

			YouTubeData youTubeData = gson.fromJson(json, YouTubeData.class);
			youtube.setTitle(youTubeData.getContent().getVideo().getTitle());
			youtube.setViewCount(youTubeData.getContent().getVideo()
					.getView_count());

			Iterator<YouTubeDataContentVideoStream> iterator = youTubeData
					.getContent().getVideo().getFmt_stream_map().iterator();
			// Only the first stream in the map is used; with an empty map the URL stays unset.
			if (iterator.hasNext()) {
				YouTubeDataContentVideoStream stream = iterator.next();
				youtube.setUrl(stream.getUrl());
			}

			return youtube.getUrl();

		}

		return null;
	}
}
