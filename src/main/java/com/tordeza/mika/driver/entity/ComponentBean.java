/*
 * Holds a list of drivers under data, beside the inherited status and message. Each driver carries
 * an id, a name and a level, all kept as strings and reachable only through getters.
 */
package com.tordeza.mika.driver.entity;

import java.util.List;

public class ComponentBean extends EmptyBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        private List<Drivers> drivers;

        public List<Drivers> getDrivers() {
            return drivers;
        }

        public class Drivers {
            private String driverid;
            private String name;
            private String level;

            public String getDriverid() {
                return driverid;
            }

            public String getName() {
                return name;
            }

            public String getLevel() {
                return level;
            }
        }
    }
}
