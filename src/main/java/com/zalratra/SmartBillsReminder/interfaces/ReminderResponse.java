package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Reminder data access; receives the message of a failed database operation.
 */
public interface ReminderResponse {
    void OnError(String message);
}
