package com.tordeza.mika.driver.http;

public class Api {

    /**
     * URLs below are concatenated once, when ApiUrl is first used, so reassigning HOST afterwards
     * leaves them unchanged. The system property "api.host" points the app at another server, such
     * as the backend stand-in on this machine.
     */
    private static String HOST = System.getProperty("api.host", "https://mdelivery.example");
    public static class ApiUrl {

        //auths
        public static String LOGIN = HOST + "/api/auths/login";

        //Order
        public static String ORDER_LISTS = HOST + "/api/orders/lists";
        public static String ORDER_SELECT = HOST + "/api/orders/select";
        public static String ORDER_CHECKED = HOST + "/api/orders/checked";
        public static String ORDER_INCOMPLETE = HOST + "/api/orders/incomplete";
        public static String ORDER_COMPONENTS= HOST + "/api/orders/components";

    }



}
