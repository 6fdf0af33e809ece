/*
 * Completes a contactless payment in two steps. On an approval response it ignores the completion
 * action and asks the device for EMV tags with GetEmvTagsBeforeCompleteContactlessPaymentCommand.
 * When the tags arrive, it tells the controller and passes the map unchanged to
 * onReceiveEmvTagsAfterCompleteContactlessPayment.
 */
package ru.fenvavo.util.spirelib;

import java.util.Map;

import ru.fenvavo.util.spirelib.command.transaction.icc.GetEmvTagsBeforeCompleteContactlessPaymentCommand;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

public class ContactlessPaymentSpireTransactionCompletionHelper implements SpireTransactionCompletionHelper {

    private final SpireController controller;

    public ContactlessPaymentSpireTransactionCompletionHelper(SpireController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceiveApprovalResponse(SpireCompletionAction completionAction) {
        // Preparation comes before the command is executed, so it is in place before the reply is
        // handled.
        controller.prepareToReceiveEmvTags();
        controller.executeCommand(new GetEmvTagsBeforeCompleteContactlessPaymentCommand());
    }

    @Override
    public void onReceiveEmvTags(Map<BaseEmvTag, String> tags) {
        controller.onEmvTagsReceived();
        controller.getSpireCallbackReceiver().onReceiveEmvTagsAfterCompleteContactlessPayment(tags);
    }
}
