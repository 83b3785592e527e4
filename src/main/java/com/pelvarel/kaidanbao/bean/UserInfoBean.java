/*
 * Holds the parsed reply of the shop-info request; only the data object is kept, as four strings
 * read through getters, and nothing in the class sets them, so they stay null unless the reply
 * parser fills them.
 */
package com.pelvarel.kaidanbao.bean;

/**
 * Reply of ware/getSalePlan: {"code":1,"msg":"","data":{"houseName","mobile","epNo","twobarImage"}}.
 */
public class UserInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String houseName;
        private String mobile;
        private String epNo;
        private String twobarImage;

        public String getHouseName() {
            return houseName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEpNo() {
            return epNo;
        }

        public String getTwobarImage() {
            return twobarImage;
        }
    }
}
