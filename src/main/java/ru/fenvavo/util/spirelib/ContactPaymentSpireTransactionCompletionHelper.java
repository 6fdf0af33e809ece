/*
 * Completes a contact payment in two steps. On an approval response it ignores the completion
 * action, prepares the controller and sends GetEmvTagsBeforeCompleteContactPaymentCommand. When
 * the tags arrive, it tells the controller and passes the map unchanged to the receiver's
 * onReceiveEmvTagsBeforeGoOnline.
 */
package ru.fenvavo.util.spirelib;

import java.util.Map;

import ru.fenvavo.util.spirelib.command.transaction.icc.GetEmvTagsBeforeCompleteContactPaymentCommand;
import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

public class ContactPaymentSpireTransactionCompletionHelper implements SpireTransactionCompletionHelper {

    private final SpireController controller;

    public ContactPaymentSpireTransactionCompletionHelper(SpireController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceiveApprovalResponse(SpireCompletionAction completionAction) {
        // The controller is prepared before the command is executed, so the preparation is in
        // place ahead of any reply.
        controller.prepareToReceiveEmvTags();
        controller.executeCommand(new GetEmvTagsBeforeCompleteContactPaymentCommand());
    }

    @Override
    public void onReceiveEmvTags(Map<BaseEmvTag, String> tags) {
        controller.onEmvTagsReceived();
        controller.getSpireCallbackReceiver().onReceiveEmvTagsBeforeGoOnline(tags);
    }
}
