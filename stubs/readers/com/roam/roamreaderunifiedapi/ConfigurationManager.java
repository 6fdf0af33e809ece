// Stand-in for the card-reader SDK's configuration commands.
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import com.roam.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/**
 * Lists the reader's configuration commands: apart from activateDevice, which answers with a
 * boolean, setCommandTimeout, which takes seconds, and the two control getters, each command
 * reports its outcome to the DeviceResponseHandler it is given.
 */
public interface ConfigurationManager {
    boolean activateDevice(Device device);

    void retrieveKSN(DeviceResponseHandler handler);

    void setCommandTimeout(int seconds);

    void submitPublicKey(PublicKey key, DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);

    void clearAIDSList(DeviceResponseHandler handler);

    void submitAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitContactlessAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    void sendRawcommand(String hex, DeviceResponseHandler handler);

    void generateBeep(DeviceResponseHandler handler);

    void setAmountDOL(List<Parameter> tags, DeviceResponseHandler handler);

    void setOnlineDOL(List<Parameter> tags, DeviceResponseHandler handler);

    void setResponseDOL(List<Parameter> tags, DeviceResponseHandler handler);

    void setContactlessOnlineDOL(List<Parameter> tags, DeviceResponseHandler handler);

    void setContactlessResponseDOL(List<Parameter> tags, DeviceResponseHandler handler);

    KeypadControl getKeypadControl();

    DisplayControl getDisplayControl();

    void setUserInterfaceOptions(int timeoutSeconds, LanguageCode language, byte firstOption, byte secondOption,
                                 DeviceResponseHandler handler);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void enableContactless(DeviceResponseHandler handler);

    void disableContactless(DeviceResponseHandler handler);

    void setShutDownModeTime(int value, DeviceResponseHandler handler);

    void setEnergySaverModeTime(int value, DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3, Boolean option4,
                                                Boolean option5, Boolean magneticStripe1, Boolean chip1,
                                                Boolean chip2, Boolean option9, Boolean chip3,
                                                Boolean magneticStripe2, int timeoutMs,
                                                DeviceResponseHandler handler);
}
