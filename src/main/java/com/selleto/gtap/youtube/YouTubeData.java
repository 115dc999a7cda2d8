/*
 * Top-level object that Gson fills from the extracted page JSON: a build id string and a content
 * object holding the video.
 */
package com.selleto.gtap.youtube;

public class YouTubeData {

	private String build_id;
	private YouTubeDataContent content;
	
	public String getBuild_id() {
		return build_id;
	}
	public void setBuild_id(String build_id) {
		this.build_id = build_id;
	}
	public YouTubeDataContent getContent() {
		return content;
	}
	public void setContent(YouTubeDataContent content) {
		this.content = content;
	}
	
	
	
}
