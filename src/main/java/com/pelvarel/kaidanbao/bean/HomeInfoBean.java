/*
 * Carries one summary reply: a numeric code, a message, a server time and a data section whose
 * four nested classes hold customer-order, wholesale-return, wholesale and retail counts. Every
 * class has only the implicit or an empty no-arg constructor plus getters and setters, so
 * instances start blank and are filled field by field. int and long fields start at 0, so a count
 * never set reads as 0, while String and nested-object fields start null and must be checked
 * before use. Nothing here checks or derives any value, and each total is stored as set rather
 * than summed from its siblings.
 */
package com.pelvarel.kaidanbao.bean;

public class HomeInfoBean {

    private int code;
    private String msg;
    /**
     * A long, so it holds values beyond int range; this class fixes no unit for it.
     */
    private long serverTime;
    /**
     * Stays null until setData runs, so callers must check it before reaching the nested counts.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the four count sections; each reference stays null until its setter runs, so any
     * getter here may return null.
     */
    public static class DataBean {
        private CustomerOrderCountBean customerOrderCount;
        private WholesaleRetreatsBean wholesaleRetreats;
        private WholesaleCountBean wholesaleCount;
        private RetailCountEntityBean retailCountEntity;

        public CustomerOrderCountBean getCustomerOrderCount() {
            return customerOrderCount;
        }

        public void setCustomerOrderCount(CustomerOrderCountBean customerOrderCount) {
            this.customerOrderCount = customerOrderCount;
        }

        public WholesaleRetreatsBean getWholesaleRetreats() {
            return wholesaleRetreats;
        }

        public void setWholesaleRetreats(WholesaleRetreatsBean wholesaleRetreats) {
            this.wholesaleRetreats = wholesaleRetreats;
        }

        public WholesaleCountBean getWholesaleCount() {
            return wholesaleCount;
        }

        public void setWholesaleCount(WholesaleCountBean wholesaleCount) {
            this.wholesaleCount = wholesaleCount;
        }

        public RetailCountEntityBean getRetailCountEntity() {
            return retailCountEntity;
        }

        public void setRetailCountEntity(RetailCountEntityBean retailCountEntity) {
            this.retailCountEntity = retailCountEntity;
        }

        /**
         * Five int counters for customer orders; a counter never set stays 0. Nothing adds the
         * other four up or checks them against totalCount.
         */
        public static class CustomerOrderCountBean {
            private int submissionCount;
            private int waitSubmissionCount;
            private int waitCompletionCount;
            private int completionCount;
            private int totalCount;

            public int getSubmissionCount() {
                return submissionCount;
            }

            public void setSubmissionCount(int submissionCount) {
                this.submissionCount = submissionCount;
            }

            public int getWaitSubmissionCount() {
                return waitSubmissionCount;
            }

            public void setWaitSubmissionCount(int waitSubmissionCount) {
                this.waitSubmissionCount = waitSubmissionCount;
            }

            public int getWaitCompletionCount() {
                return waitCompletionCount;
            }

            public void setWaitCompletionCount(int waitCompletionCount) {
                this.waitCompletionCount = waitCompletionCount;
            }

            public int getCompletionCount() {
                return completionCount;
            }

            public void setCompletionCount(int completionCount) {
                this.completionCount = completionCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }
        }

        /**
         * Three int counters for wholesale returns; as in the other sections, totalCount is stored
         * as set rather than computed from waitRefundCount and refundCount.
         */
        public static class WholesaleRetreatsBean {
            private int waitRefundCount;
            private int refundCount;
            private int totalCount;

            public int getWaitRefundCount() {
                return waitRefundCount;
            }

            public void setWaitRefundCount(int waitRefundCount) {
                this.waitRefundCount = waitRefundCount;
            }

            public int getRefundCount() {
                return refundCount;
            }

            public void setRefundCount(int refundCount) {
                this.refundCount = refundCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }
        }

        /**
         * Five int counters for wholesale business. The getters and setters appear in a different
         * order from the fields, but each reads and writes only its own field.
         */
        public static class WholesaleCountBean {
            private int deliverGoodsCount;
            private int noDeliverGoodsCount;
            private int receivablesCount;
            private int noReceiptsCount;
            private int totalCount;

            public int getNoReceiptsCount() {
                return noReceiptsCount;
            }

            public void setNoReceiptsCount(int noReceiptsCount) {
                this.noReceiptsCount = noReceiptsCount;
            }

            public int getDeliverGoodsCount() {
                return deliverGoodsCount;
            }

            public void setDeliverGoodsCount(int deliverGoodsCount) {
                this.deliverGoodsCount = deliverGoodsCount;
            }

            public int getNoDeliverGoodsCount() {
                return noDeliverGoodsCount;
            }

            public void setNoDeliverGoodsCount(int noDeliverGoodsCount) {
                this.noDeliverGoodsCount = noDeliverGoodsCount;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public int getReceivablesCount() {
                return receivablesCount;
            }

            public void setReceivablesCount(int receivablesCount) {
                this.receivablesCount = receivablesCount;
            }
        }

        /**
         * Unlike its sibling sections, keeps its three counts as Strings, so an unset count reads
         * null rather than 0 and any arithmetic needs parsing by the caller. The explicit empty
         * constructor behaves as the implicit one would, leaving every field null.
         */
        public static class RetailCountEntityBean {
            private String receivablesCount;
            private String noReceiptsCount;
            private String totalCount;

            public RetailCountEntityBean() {
            }

            public String getNoReceiptsCount() {
                return noReceiptsCount;
            }

            public void setNoReceiptsCount(String noReceiptsCount) {
                this.noReceiptsCount = noReceiptsCount;
            }

            public String getReceivablesCount() {
                return receivablesCount;
            }

            public void setReceivablesCount(String receivablesCount) {
                this.receivablesCount = receivablesCount;
            }

            public String getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(String totalCount) {
                this.totalCount = totalCount;
            }
        }
    }
}
