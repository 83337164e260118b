package com.tallelor.cloud.common.bean;

/**
 * A document that accompanies a book (CloudClient.getAccompanying, which nothing calls); its
 * fields are not known from the client code.
 */
public class AccompanyingDoc {
}
