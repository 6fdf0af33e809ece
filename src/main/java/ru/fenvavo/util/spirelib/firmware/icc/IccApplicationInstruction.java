/*
 * Builds the text of the "iccapp.cfg" configuration, with one block per application identifier.
 * Each block has a header line carrying RID plus index, a name line and a partial-match line,
 * followed by an extra separator. create resets the inherited builder, addBody fills it, and
 * getResultData converts it to the returned bytes, so these steps must run in that order.
 */
package ru.fenvavo.util.spirelib.firmware.icc;

import ru.fenvavo.util.spirelib.firmware.Instruction;
import ru.fenvavo.util.spirelib.firmware.ServiceVarible;
import ru.fenvavo.util.spirelib.firmware.data.ApplicationSelection;
import ru.fenvavo.util.spirelib.firmware.data.icc.IccApplicationDto;
import ru.fenvavo.util.spirelib.firmware.data.icc.IccApplicationIdentifier;

/**
 * Инструкция формирующая список AID для работы с EMV
 */
public class IccApplicationInstruction<T extends IccApplicationDto> extends Instruction<T> {

    public IccApplicationInstruction() {
        fileName = "iccapp.cfg";
    }

    @Override
    public byte[] create(T data) {
        // A fresh builder is needed on every call, otherwise blocks from an earlier create call
        // would be emitted again.
        builder = new StringBuilder();
        addBody(data);
        return getResultData();
    }

    private void addBody(IccApplicationDto data){
        // A null dto, a null list or an empty list produces no blocks at all, and null entries
        // inside the list are skipped one by one.
        if (data != null && data.getList() != null && !data.getList().isEmpty()) {
            for(IccApplicationIdentifier identifier : data.getList()) {
                if (identifier != null) {
                    // This is plain string concatenation, so a null rid or index appears in the
                    // text as "null".
                    String aid = identifier.getRid() + identifier.getIndex();

                    builder.append(IccApplicationVarible.APP_HEADER.getHeader()); //RID_INDEX
                    builder.append(aid);
                    builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                    builder.append(IccApplicationVarible.APP_NAME.getHeader());
                    String name = identifier.getPaymentSystemName();
                    // An explicit name wins. Only when it is null is the name looked up from the
                    // joined identifier. For example, rid "A000000003" with index "1010" gives
                    // "A0000000031010", which resolves to "VISA"; an unlisted identifier writes
                    // "UNKNOWN".
                    if (name == null) {
                        name = ApplicationSelection.getApplicationSelection(aid).getPaymentSystemName();
                    }
                    builder.append(name);
                    builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());

                    builder.append(IccApplicationVarible.APP_PARTIAL_PATCH.getHeader());
                    // The same dto-level flag is written into every block as "true" or "false".
                    builder.append(data.isPartialMatch());
                    builder.append(ServiceVarible.END_OF_THE_LINE.getServiceValue());
                    builder.append(ServiceVarible.ENTER.getServiceValue());
                }
            }
        }
    }

}
