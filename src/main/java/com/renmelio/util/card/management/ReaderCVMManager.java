package com.renmelio.util.card.management;

/**
 * Выбор способа верификации держателя карты для типа ридера
 */
public interface ReaderCVMManager {

    CVMManagementResult manage(SystemCVMRequirement systemCVMRequirement, boolean flag);

}
