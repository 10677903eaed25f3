package com.welranex.nques.common.datamodel.http.dto.basic.user;

import com.welranex.core.upload.RemoteFile;

import java.util.List;

/**
 * The ads of the asked positions. WelranexAdHelper also keeps it as JSON on disk, with the
 * local lastTimeToShow of each item.
 */
public class AdsDto {
    private List<ItemsDto> items;

    public List<ItemsDto> getItems() {
        return items;
    }

    public static class ItemsDto {
        private int id;
        /**
         * The ad position key the item was asked for.
         */
        private String position;
        private String startVisibleTime;
        private String endVisibleTime;
        private RemoteFile image;
        private LinkDto link;
        private DisplayContentDto displayContent;
        /**
         * Local only: when the ad was last shown, in ms.
         */
        private long lastTimeToShow;

        public int getId() {
            return id;
        }

        public String getPosition() {
            return position;
        }

        public String getStartVisibleTime() {
            return startVisibleTime;
        }

        public String getEndVisibleTime() {
            return endVisibleTime;
        }

        public RemoteFile getImage() {
            return image;
        }

        public LinkDto getLink() {
            return link;
        }

        public DisplayContentDto getDisplayContent() {
            return displayContent;
        }

        public long getLastTimeToShow() {
            return lastTimeToShow;
        }

        public void setLastTimeToShow(long lastTimeToShow) {
            this.lastTimeToShow = lastTimeToShow;
        }

        /**
         * Where a tap leads: an external url, or an item of associateType (0 question, 1 answer,
         * 2 forum, 3 user, 4 online meeting, 5 article) with the id associateId.
         */
        public static class LinkDto {
            private boolean isExternal;
            private String url;
            private boolean isOpenExternal;
            private int associateType;
            private String associateId;

            public boolean isExternal() {
                return isExternal;
            }

            public String getUrl() {
                return url;
            }

            public boolean isOpenExternal() {
                return isOpenExternal;
            }

            public int getAssociateType() {
                return associateType;
            }

            public String getAssociateId() {
                return associateId;
            }
        }

        /**
         * The text shown over the ad image for a promoted forum.
         */
        public static class DisplayContentDto {
            private String title;
            private String startTime;
            private int number1;
            private boolean isOnline;

            public String getTitle() {
                return title;
            }

            public String getStartTime() {
                return startTime;
            }

            public int getNumber1() {
                return number1;
            }

            public boolean isOnline() {
                return isOnline;
            }
        }
    }
}
