package com.tordeza.mika.driver.entity;

/**
 * The answer of orders/checked and orders/incomplete: status and message only.
 */
public class OrderCheckedBean extends EmptyBean {
}
