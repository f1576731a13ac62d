/*
 * Declares one contract: implementers provide a no-argument, no-result dispose() method.
 */
package com.zalratra.SmartBillsReminder.classes.imagezoom.utils;

public interface IDisposable {
    void dispose();
}
