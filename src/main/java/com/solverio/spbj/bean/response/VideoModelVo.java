package com.solverio.spbj.bean.response;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One page of video templates: the templates of the page and the total count of the list.
 */
public class VideoModelVo implements Serializable {

    private int total;
    private List<VideoBean> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<VideoBean> getData() {
        return data;
    }

    public void setData(List<VideoBean> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return JSONObject.toJSON(this).toString();
    }

    /**
     * A video template. templateAuthority "VIP" marks a VIP template; templateUrl is the zip of the
     * template, videoUrl its preview video.
     */
    public static class VideoBean implements Serializable {

        private long id;
        private String templateName;
        private String templatePic;
        private String templateAuthority;
        private String videoUrl;
        private String templateUrl;
        private boolean collected;
        private boolean purchased;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTemplateName() {
            return templateName;
        }

        public void setTemplateName(String templateName) {
            this.templateName = templateName;
        }

        public String getTemplatePic() {
            return templatePic;
        }

        public void setTemplatePic(String templatePic) {
            this.templatePic = templatePic;
        }

        public String getTemplateAuthority() {
            return templateAuthority;
        }

        public void setTemplateAuthority(String templateAuthority) {
            this.templateAuthority = templateAuthority;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getTemplateUrl() {
            return templateUrl;
        }

        public void setTemplateUrl(String templateUrl) {
            this.templateUrl = templateUrl;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }

        public boolean isPurchased() {
            return purchased;
        }

        public void setPurchased(boolean purchased) {
            this.purchased = purchased;
        }

        @Override
        public String toString() {
            return JSONObject.toJSON(this).toString();
        }
    }
}
