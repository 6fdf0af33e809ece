/*
 * Chooses how cardholder verification is resolved for a transaction. When isTransactionArea is
 * true it delegates to the pin-pad manager, otherwise to the older reader manager, passing the
 * requirement and flag through unchanged.
 */
package com.renmelio.util.card.management;

import com.renmelio.util.card.management.old.OldReaderCVMManager;
import com.renmelio.util.card.management.pinpad.PinPadCVMManager;

public class CVMManagementUtil {

    public CVMManagementResult manage(SystemCVMRequirement systemCVMRequirement, boolean isCVMReaderFlag, boolean isTransactionArea) {
        ReaderCVMManager readerCVMManager = isTransactionArea ? new PinPadCVMManager() : new OldReaderCVMManager();

        return readerCVMManager.manage(systemCVMRequirement, isCVMReaderFlag);
    }

}
