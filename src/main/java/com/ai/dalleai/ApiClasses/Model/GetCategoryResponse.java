package com.ai.dalleai.ApiClasses.Model;

import java.util.List;

/** A face-swap template category: its name and the URLs of its template images. */
public class GetCategoryResponse {
    private String categoryName;
    private List<ImageLink> imageLinks;

    public String getCategoryName() {
        return categoryName;
    }

    public List<ImageLink> getImageLinks() {
        return imageLinks;
    }

    public static class ImageLink {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
