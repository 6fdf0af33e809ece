/*
 * Reports whether an upload firmware configuration entry is one of the five standard entries:
 * CURRENCY, SECURITYMODE, TERMINAL, BOOT or MASTER. Null and every other entry give false.
 */
package com.renmelio.interfaces.spire;

public class DefaultConfigurationValidator {

    public static boolean isStandartConfiguration(UploadFirmwareConfig currentProcessedEntity){
        if(currentProcessedEntity != null && (currentProcessedEntity == UploadFirmwareConfig.CURRENCY
                || currentProcessedEntity == UploadFirmwareConfig.SECURITYMODE
                || currentProcessedEntity == UploadFirmwareConfig.TERMINAL
                || currentProcessedEntity == UploadFirmwareConfig.BOOT
                || currentProcessedEntity == UploadFirmwareConfig.MASTER)){
            return true;
        }
        return false;
    }
}
