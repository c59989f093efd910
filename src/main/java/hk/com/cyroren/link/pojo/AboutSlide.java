package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * One slide of the about page: an image URL and an optional YouTube video id.
 */
public class AboutSlide {
    private String url;
    private String youtubeId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    /**
     * Returns null only for null input; missing strings become "".
     */
    public static AboutSlide parseFrom(JSONObject rootJO) {
        AboutSlide aboutSlide = null;
        if (rootJO != null) {
            aboutSlide = new AboutSlide();
            aboutSlide.setUrl(rootJO.optString("url"));
            aboutSlide.setYoutubeId(rootJO.optString("youtubeId"));
        }
        return aboutSlide;
    }
}
