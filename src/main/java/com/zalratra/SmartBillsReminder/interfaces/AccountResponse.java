package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Account data access; receives the message of a failed database operation.
 */
public interface AccountResponse {
    void OnError(String message);
}
