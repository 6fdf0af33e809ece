/*
 * Handles completion when no tag request is needed. An approval response is forwarded directly to
 * onCompleteTransaction with its completion action. When tags do arrive, only the
 * IssuerScriptResults value is used: its tag number and value are combined by
 * TagUtils.buildTLVForTag into the string passed to onAdviceRequired.
 */
package ru.fenvavo.util.spirelib;

import java.util.Map;

import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;
import ru.fenvavo.utils.emv.taglib.utils.TagUtils;

public class DefaultSpireTransactionCompletionHelper implements SpireTransactionCompletionHelper {

    private final SpireController controller;

    public DefaultSpireTransactionCompletionHelper(SpireController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceiveApprovalResponse(SpireCompletionAction completionAction) {
        controller.getSpireCallbackReceiver().onCompleteTransaction(completionAction);
    }

    @Override
    public void onReceiveEmvTags(Map<BaseEmvTag, String> tags) {
        String field55TagFormat = BaseEmvTag.IssuerScriptResults.getTagNumber();
        // Every other entry in the map is ignored, and Map.get yields null when this tag is
        // absent.
        String field55 = tags.get(BaseEmvTag.IssuerScriptResults);
        controller.onEmvTagsReceived();
        controller.getSpireCallbackReceiver().onAdviceRequired(TagUtils.buildTLVForTag(field55TagFormat, field55));
    }
}
