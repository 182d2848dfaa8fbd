/*
 * Stand-in for com.java4less.rfax.FaxStatusListener (a commercial fax-modem library, served by no
 * registry): told of each step of a fax; the event numbers are those FaxModem names.
 */
package com.java4less.rfax;

public interface FaxStatusListener {
    void faxProgress(int event, int info);
}
