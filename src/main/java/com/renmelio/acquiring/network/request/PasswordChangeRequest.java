/*
 * Models a PwdChange message. It holds one auth collector naming the cashier and session, and one
 * collector holding the previous and new passwords. Both are filled in the constructor.
 */
package com.renmelio.acquiring.network.request;

import com.renmelio.acquiring.network.request.collectors.AuthRequestDataCollector;
import com.renmelio.acquiring.network.request.collectors.PasswordChangeRequestDataCollector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import ru.fenvavo.utils.network.serialization.IgnoreRoot;

@Root(name = "PwdChange")
public class PasswordChangeRequest extends BaseRequest {

    @Element
    @IgnoreRoot
    private AuthRequestDataCollector authRequestDataCollector;

    @Element
    @IgnoreRoot
    private PasswordChangeRequestDataCollector passwordChangeRequestDataCollector;

    public PasswordChangeRequest(
            String cashierId,
            String sessionId,
            String previousPassword,
            String newPassword
    ) {
        // The auth password slot stays null; the old and new passwords go in their own collector
        // below instead.
        authRequestDataCollector = new AuthRequestDataCollector(cashierId, null, sessionId, null);
        passwordChangeRequestDataCollector = new PasswordChangeRequestDataCollector(previousPassword, newPassword);
    }
}
