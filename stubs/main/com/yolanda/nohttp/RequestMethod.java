/*
 * Stand-in for NoHttp's RequestMethod (com.yolanda.nohttp), which no registry here serves: only the
 * method this project uses.
 */
package com.yolanda.nohttp;

public enum RequestMethod {
    /**
     * Only GET exists here; NoHttp's enum also has POST, PUT, DELETE and others.
     */
    GET
}
