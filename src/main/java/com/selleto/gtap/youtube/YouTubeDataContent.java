/*
 * Gson-mapped middle layer of the parsed page data that holds a single video entry.
 */
package com.selleto.gtap.youtube;

public class YouTubeDataContent {

	private YouTubeDataContentVideo video;

	public YouTubeDataContentVideo getVideo() {
		return video;
	}

	public void setVideo(YouTubeDataContentVideo video) {
		this.video = video;
	}
	
	
	
}
