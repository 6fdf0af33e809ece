package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Root;

/**
 * Reply to Hold; only the common result fields matter.
 */
@Root(name = "Hold", strict = false)
public class ProlongSessionResponse extends BaseResponse {
}
