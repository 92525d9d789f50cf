/*
 * Transport choices a manager can record; APACHE_CLIENT is the value HttpManager starts with.
 */
package cn.selvetra.travel.request;

public enum HttpChannel {
    APACHE_CLIENT, HTTP_URL_CONNECTION, VOLLEY
}
