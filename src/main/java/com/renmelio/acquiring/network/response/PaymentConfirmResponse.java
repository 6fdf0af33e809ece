package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Root;

/**
 * Reply to the Confirm message of a payment; read by the confirm handlers as a ConfirmResponse.
 */
@Root(name = "Payment", strict = false)
public class PaymentConfirmResponse extends ConfirmResponse {
}
