/*
 * Carries a user's current virtual background choice: a single Item with the chosen background,
 * its id, and blur, mirror and apply-to-all flags, exposed through plain accessors.
 */
package com.welranex.nques.common.datamodel.http.dto.rt;

public class UserChooseVirtualBackgroundDto {

    private Item currentVirtualBackground;

    public Item getCurrentVirtualBackground() {
        return currentVirtualBackground;
    }

    public void setCurrentVirtualBackground(Item currentVirtualBackground) {
        this.currentVirtualBackground = currentVirtualBackground;
    }

    public static class Item {

        /**
         * Stored as a primitive but exposed through Boolean accessors: getApplytoAll boxes the
         * value, and setApplytoAll(null) throws NullPointerException on unboxing.
         */
        private boolean applytoAll;
        private VirtualBackgroundDto virtualBackground; //被选中的虚拟背景
        /**
         * Stored apart from virtualBackground and not checked against that object's own id.
         */
        private String virtualBackgroundId; //被选中的虚拟背景的id
        private boolean isBokeh; //是否开启了模糊
        private boolean isMirror; //是否镜像

        public String getVirtualBackgroundId() {
            return virtualBackgroundId;
        }

        public void setVirtualBackgroundId(String virtualBackgroundId) {
            this.virtualBackgroundId = virtualBackgroundId;
        }

        /**
         * Uses a get prefix on a primitive boolean, so the bean property is bokeh, read through
         * getBokeh and not isBokeh.
         */
        public boolean getBokeh() {
            return isBokeh;
        }

        public void setBokeh(boolean bokeh) {
            isBokeh = bokeh;
        }

        public Boolean getApplytoAll() {
            return applytoAll;
        }

        public void setApplytoAll(Boolean applytoAll) {
            this.applytoAll = applytoAll;
        }

        public VirtualBackgroundDto getVirtualBackground() {
            return virtualBackground;
        }

        public void setVirtualBackground(VirtualBackgroundDto virtualBackground) {
            this.virtualBackground = virtualBackground;
        }

        public boolean isMirror() {
            return isMirror;
        }

        public void setMirror(boolean mirror) {
            isMirror = mirror;
        }
    }
}
