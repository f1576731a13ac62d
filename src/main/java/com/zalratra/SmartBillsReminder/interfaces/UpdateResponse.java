package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Update data access; receives the message of a failed database operation.
 */
public interface UpdateResponse {
    void OnError(String message);
}
