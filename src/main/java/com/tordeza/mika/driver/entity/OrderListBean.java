/*
 * Holds one page of orders as answered by orderLists: the inherited status and message, and under
 * data a list of order rows. HistoryActivity asks for a page and appends that page's rows to its
 * adapter's list. On a row click it reads the row's orderid to open that order's detail. Every row
 * value, including ids, status and both timestamps, is kept as a String, so any comparison or date
 * handling happens where the value is read.
 */
package com.tordeza.mika.driver.entity;

import java.util.List;

public class OrderListBean extends EmptyBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * The rows of one page. HistoryActivity appends each later page's rows onto the list it
         * already shows, so after two pages the adapter holds both pages in order.
         */
        private List<Lists> list;

        public List<Lists> getList() {
            return list;
        }

        /**
         * One order row. Unlike the other beans it has a setter for every field, so a row can be
         * changed in app code as well as read from an answer.
         */
        public class Lists {
            /**
             * HistoryActivity passes this order id as the "orderId" extra to OrderDetailActivity,
             * which sends it as the orderid of its orderSelect request.
             */
            private String orderid;
            private String driveruserid;
            private String driverid;
            private String publicdriveruserid;
            private String publicdriverid;
            private String staffuserid;
            private String staffid;
            /**
             * Sales order number, the field the orderLists request can filter by; HistoryActivity
             * sends that filter empty.
             */
            private String sonumber;
            private String remark;
            /**
             * Order status as the server words it; HistoryActivity asks only for rows whose status
             * is delivered or incomplete.
             */
            private String status;
            private String created_at;
            private String updated_at;

            public String getOrderid() {
                return orderid;
            }

            public void setOrderid(String orderid) {
                this.orderid = orderid;
            }

            public String getDriveruserid() {
                return driveruserid;
            }

            public void setDriveruserid(String driveruserid) {
                this.driveruserid = driveruserid;
            }

            public String getDriverid() {
                return driverid;
            }

            public void setDriverid(String driverid) {
                this.driverid = driverid;
            }

            public String getPublicdriveruserid() {
                return publicdriveruserid;
            }

            public void setPublicdriveruserid(String publicdriveruserid) {
                this.publicdriveruserid = publicdriveruserid;
            }

            public String getPublicdriverid() {
                return publicdriverid;
            }

            public void setPublicdriverid(String publicdriverid) {
                this.publicdriverid = publicdriverid;
            }

            public String getStaffuserid() {
                return staffuserid;
            }

            public void setStaffuserid(String staffuserid) {
                this.staffuserid = staffuserid;
            }

            public String getStaffid() {
                return staffid;
            }

            public void setStaffid(String staffid) {
                this.staffid = staffid;
            }

            public String getSonumber() {
                return sonumber;
            }

            public void setSonumber(String sonumber) {
                this.sonumber = sonumber;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getCreated_at() {
                return created_at;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public String getUpdated_at() {
                return updated_at;
            }

            public void setUpdated_at(String updated_at) {
                this.updated_at = updated_at;
            }
        }
    }
}
