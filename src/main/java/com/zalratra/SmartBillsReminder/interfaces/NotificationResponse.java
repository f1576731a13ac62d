package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Notification data access; receives the message of a failed database operation.
 */
public interface NotificationResponse {
    void OnError(String message);
}
