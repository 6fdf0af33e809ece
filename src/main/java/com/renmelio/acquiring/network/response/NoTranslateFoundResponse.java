package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Root;

/**
 * Reply to NoTranslateFound; only the common result fields matter.
 */
@Root(name = "NoTranslateFound", strict = false)
public class NoTranslateFoundResponse extends BaseResponse {
}
