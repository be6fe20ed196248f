/*
 * Parses the app-update reply, which holds only the shared status and messages.
 */
package com.cynelix.customer.responseModel;

public class UpdateAppResponce extends CommonResponse {
}
