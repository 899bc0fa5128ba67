package com.lormevio.data;

/**
 * A news row: title, date, image path (often empty) and the article's address.
 */
public class NewsItem {
    private String title;
    private String date;
    /**
     * Often empty: check for empty, not just null, before loading it into an image view.
     */
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
