package com.renmelio.interfaces.spire;

/**
 * Steps of the reader configuration sequence. An upload step names its file twice: the key of its
 * stored hash, which is also the bundled raw resource (extension cut off), and the file name on
 * the reader. The other steps name no file.
 */
public enum UploadFirmwareConfig {
    UNKNOWN("", ""),
    MASTER("master.cfg", "master.cfg"),
    CURRENCY("currency.cfg", "currency.cfg"),
    SECURITYMODE("securitymode.cfg", "securitymode.cfg"),
    TERMINAL("terminal.cfg", "terminal.cfg"),
    ICCAPP("iccapp.cfg", "iccapp.cfg"),
    CAKEYS("cakeys.cfg", "cakeys.cfg"),
    CONTACTLESS("contactless.cfg", "contactless.cfg"),
    BOOT("boot.cfg", "boot.cfg"),
    FINISHED("", ""),
    REBOOT("", "");

    private final String configurationName;
    private final String configurationNameForSpireLibrary;

    UploadFirmwareConfig(String configurationName, String configurationNameForSpireLibrary) {
        this.configurationName = configurationName;
        this.configurationNameForSpireLibrary = configurationNameForSpireLibrary;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public String getConfigurationNameForSpireLibrary() {
        return configurationNameForSpireLibrary;
    }
}
