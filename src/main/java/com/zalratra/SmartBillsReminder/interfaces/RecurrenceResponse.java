package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Recurrence data access; receives the message of a failed database operation.
 */
public interface RecurrenceResponse {
    void OnError(String message);
}
