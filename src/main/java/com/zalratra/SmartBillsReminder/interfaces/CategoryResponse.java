package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Category data access; receives the message of a failed database operation.
 */
public interface CategoryResponse {
    void OnError(String message);
}
