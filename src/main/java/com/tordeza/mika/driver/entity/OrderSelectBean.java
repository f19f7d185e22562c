/*
 * Holds one order as answered by orderSelect: its id, SO number, status, remark and step history.
 * OrderDetailActivity shows it either straight from the answer or after Gson parses the cached
 * answer text into this class.
 */
package com.tordeza.mika.driver.entity;

import java.util.List;

public class OrderSelectBean extends EmptyBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private String orderid;
        private String sonumber;
        private String status;
        private String remark;
        /**
         * Newest first, so get(0) is the order's current step.
         */
        private List<Details> details;

        public String getOrderid() {
            return orderid;
        }

        public String getSonumber() {
            return sonumber;
        }

        public String getStatus() {
            return status;
        }

        public String getRemark() {
            return remark;
        }

        public List<Details> getDetails() {
            return details;
        }

        /**
         * One step of the order; OrderDetailActivity shows the status of the first step as the
         * order's status line.
         */
        public class Details {
            private String status;
            private String remark;
            private String latitude;
            private String longitude;
            private String photos;
            private String created_at;

            public String getStatus() {
                return status;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
