/*
 * Parses the add-customer reply, which holds only the shared status and messages.
 */
package com.cynelix.customer.responseModel;

public class AddCustomer extends CommonResponse {
}
