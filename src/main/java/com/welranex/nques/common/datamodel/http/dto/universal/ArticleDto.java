package com.welranex.nques.common.datamodel.http.dto.universal;

/**
 * An article of the discover page.
 */
public class ArticleDto {
    private String id;
    private String title;
    private CoverDto cover;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public CoverDto getCover() {
        return cover;
    }

    /**
     * The cover image with its size in pixels, 0 when unknown.
     */
    public static class CoverDto {
        private String url;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
