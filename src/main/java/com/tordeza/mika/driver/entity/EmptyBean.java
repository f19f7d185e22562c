package com.tordeza.mika.driver.entity;

/**
 * The status and message that every server answer carries. The typed beans extend it, so an
 * answer whose data is missing can still be read as an EmptyBean.
 */
public class EmptyBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
