/*
 * Maps an application's RID and proprietary extension to a contactless kernel family. The
 * concatenated identifier is resolved through ApplicationSelection: the Visa selections yield
 * PAYWAVE, the Mastercard, Maestro and Cirrus ones yield PAYPASS, and anything else, or a null RID
 * or extension, yields UNKNOWN.
 */
package com.renmelio.interfaces.spire.creater.contactless;

import ru.fenvavo.util.spirelib.firmware.data.ApplicationSelection;
import ru.fenvavo.util.spirelib.firmware.data.contactless.ContactlessIdPaymentSystem;

public class ContactlessIdPaymentSystemCreater {

    public ContactlessIdPaymentSystem addContactlessIdPaymentSystem(String rid, String index) {
        ContactlessIdPaymentSystem ids = ContactlessIdPaymentSystem.UNKNOWN;
        if (rid != null && index != null) {
            ApplicationSelection appObject = ApplicationSelection.getApplicationSelection(rid + index);
            switch (appObject) {
                case VISA_CREDIT_AND_DEBIT:
                case VISA_ELECTRON:
                case VISA_VPAY:
                    ids = ContactlessIdPaymentSystem.PAYWAVE;
                    break;
                case MASTERCARD_CREDIT_AND_DEBIT:
                case MASTERCARD:
                case MAESTRO:
                case CIRRUS:
                case MASTERCARD_UK:
                    ids = ContactlessIdPaymentSystem.PAYPASS;
                    break;
                default:
                    ids = ContactlessIdPaymentSystem.UNKNOWN;
                    break;
            }
        }
        return ids;
    }

}
