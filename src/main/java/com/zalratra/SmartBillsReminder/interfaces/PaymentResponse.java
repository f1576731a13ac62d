package com.zalratra.SmartBillsReminder.interfaces;

/**
 * Error callback of the Payment data access; receives the message of a failed database operation.
 */
public interface PaymentResponse {
    void OnError(String message);
}
