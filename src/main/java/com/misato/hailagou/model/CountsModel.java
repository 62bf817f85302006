/*
 * Data holder for a counts response: two totals plus three lists of time-keyed counts. All three
 * nested beans have the same shape, a keyTime string and a dataCount int. There are only plain
 * getters and setters, with no checks.
 */
package com.misato.hailagou.model;

import java.util.List;

public class CountsModel {

    /**
     * endCount : 1
     * payCount : 1
     * endDatas : [{"keyTime":"08","dataCount":1}]
     * payDatas : [{"keyTime":"08","dataCount":1}]
     * rankingList : [{"keyTime":"08","dataCount":1}]
     */

    private int endCount;
    private int payCount;
    /**
     * Each list stays null until it is set, so readers must handle null as well as empty.
     */
    private List<EndDatasBean> endDatas;
    private List<PayDatasBean> payDatas;
    private List<RankingListBean> rankingList;

    public int getEndCount() {
        return endCount;
    }

    public void setEndCount(int endCount) {
        this.endCount = endCount;
    }

    public int getPayCount() {
        return payCount;
    }

    public void setPayCount(int payCount) {
        this.payCount = payCount;
    }

    /**
     * Returns the stored list itself, so changes made through it change this model.
     */
    public List<EndDatasBean> getEndDatas() {
        return endDatas;
    }

    public void setEndDatas(List<EndDatasBean> endDatas) {
        this.endDatas = endDatas;
    }

    public List<PayDatasBean> getPayDatas() {
        return payDatas;
    }

    public void setPayDatas(List<PayDatasBean> payDatas) {
        this.payDatas = payDatas;
    }

    public List<RankingListBean> getRankingList() {
        return rankingList;
    }

    public void setRankingList(List<RankingListBean> rankingList) {
        this.rankingList = rankingList;
    }

    /**
     * One point in the end series. The sample keyTime "08" is kept as a String, which preserves
     * the leading zero that an int would drop.
     */
    public static class EndDatasBean {
        /**
         * keyTime : 08
         * dataCount : 1
         */

        private String keyTime;
        /**
         * The count recorded for that keyTime.
         */
        private int dataCount;

        public String getKeyTime() {
            return keyTime;
        }

        public void setKeyTime(String keyTime) {
            this.keyTime = keyTime;
        }

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }
    }

    /**
     * One point in the pay series, with the same fields as EndDatasBean.
     */
    public static class PayDatasBean {
        /**
         * keyTime : 08
         * dataCount : 1
         */

        private String keyTime;
        private int dataCount;

        public String getKeyTime() {
            return keyTime;
        }

        public void setKeyTime(String keyTime) {
            this.keyTime = keyTime;
        }

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }
    }

    /**
     * One entry of the ranking list, with the same fields as the other two beans.
     */
    public static class RankingListBean {
        /**
         * keyTime : 08
         * dataCount : 1
         */

        private String keyTime;
        private int dataCount;

        public String getKeyTime() {
            return keyTime;
        }

        public void setKeyTime(String keyTime) {
            this.keyTime = keyTime;
        }

        public int getDataCount() {
            return dataCount;
        }

        public void setDataCount(int dataCount) {
            this.dataCount = dataCount;
        }
    }
}
