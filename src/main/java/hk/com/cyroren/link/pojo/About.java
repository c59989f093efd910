/*
 * Turns a JSON object into an About holding a content string and a list of slides, each slide
 * built from the "slides" array through AboutSlide.parseFrom.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class About {

	private String content;	
	private ArrayList<AboutSlide> aboutSlideList;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<AboutSlide> getAboutSlideList() {
		return aboutSlideList;
	}
	public void setAboutSlideList(ArrayList<AboutSlide> aboutSlideList) {
		this.aboutSlideList = aboutSlideList;
	}
	/**
	 * Returns null only for a null argument. Otherwise content is "" when the key is absent, and
	 * the list is empty, never null, when "slides" is missing or not an array. Non-object elements
	 * and null parses are dropped, so list positions may not match array positions.
	 */
	public static About parseFrom(JSONObject rootJO) {
		About about = null;
		if(rootJO != null) {
			String content = rootJO.optString("content");
			ArrayList<AboutSlide> aboutSlideList = new ArrayList<AboutSlide>();
			JSONArray dataJA = rootJO.optJSONArray("slides");
			if(dataJA != null) {
				int length = dataJA.length();
				for(int i = 0; i < length; i++) {
					JSONObject aboutSlideJO = dataJA.optJSONObject(i);
					if(aboutSlideJO != null) {
						AboutSlide aboutSlide = AboutSlide.parseFrom(aboutSlideJO);		
						if(aboutSlide != null) {
							aboutSlideList.add(aboutSlide);
						}
					}
				}
			}
			
			about = new About();
			about.setContent(content);
			about.setAboutSlideList(aboutSlideList);
		}
		return about;
	}
}
