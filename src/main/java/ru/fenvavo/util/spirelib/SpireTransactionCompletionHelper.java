package ru.fenvavo.util.spirelib;

import java.util.Map;

import ru.fenvavo.util.spirelib.data.icc.enums.SpireCompletionAction;
import ru.fenvavo.utils.emv.taglib.BaseEmvTag;

/**
 * Finishes an approved transaction in the way its card interaction requires.
 */
public interface SpireTransactionCompletionHelper {

    void onReceiveApprovalResponse(SpireCompletionAction completionAction);

    void onReceiveEmvTags(Map<BaseEmvTag, String> tags);
}
