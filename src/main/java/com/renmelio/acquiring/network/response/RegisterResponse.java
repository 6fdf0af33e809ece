package com.renmelio.acquiring.network.response;

import org.simpleframework.xml.Root;

/**
 * Reply to Register2; carries the same session and settings as the OpenSession2 reply.
 */
@Root(name = "Register2", strict = false)
public class RegisterResponse extends OpenSessionResponse {
}
