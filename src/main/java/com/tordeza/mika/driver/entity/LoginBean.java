/*
 * Holds the login answer: the inherited status and message, plus the user's id, token, name,
 * permission and level under data. LoginActivity copies these five values into UserProfile when
 * the status is "200".
 */
package com.tordeza.mika.driver.entity;

public class LoginBean extends EmptyBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private String userid;
        private String token;
        private String name;
        private String permission;
        private String level;

        public String getUserid() {
            return userid;
        }

        public String getToken() {
            return token;
        }

        public String getName() {
            return name;
        }

        public String getPermission() {
            return permission;
        }

        public String getLevel() {
            return level;
        }
    }
}
