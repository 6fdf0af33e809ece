/*
 * Validates the values in a TlvDataHolder against regular expressions from TagTlvData and records
 * a failure through ErrorLogHandler for each value that does not match. Checks run only when a
 * handler is supplied; with a null handler the method returns false without checking anything.
 * Every failure is logged with the same command and error labels plus the holder's AID and exp
 * values.
 */
package com.renmelio.interfaces.roam.tlv;

import com.renmelio.log.error.ErrorLogHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionPatternTlvData {

    /**
     * Constant labels passed to buildError for every error this class reports.
     */
    private final String tagCommand = "SubmitContactlessAIDsList";
    private final String tagError = "InvalidParameter";

    public ExpressionPatternTlvData() {
    }

    public boolean getErrorLogHandler(TlvDataHolder tlvDataHolder, ErrorLogHandler errorLogHandler, boolean forceLog) {
        boolean isError = false;

        // Null fields are skipped, so only values that are present get checked.
        if (errorLogHandler != null) {
            if (tlvDataHolder.getT9f1d() != null) {
                // Risk management data also fails on an odd number of characters, a check the
                // other fields do not get.
                if (!regularFunc(tlvDataHolder.getT9f1d(), TagTlvData.TERMINAL_RISK_MANAGEMENT_DATA.getRegularExpression()) || tlvDataHolder.getT9f1d().length() % 2 == 1) {
                    errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
                    isError = true;
                }
            }
        }

        if (errorLogHandler != null) {
            if (tlvDataHolder.getTc() != null) {
                if (!regularFunc(tlvDataHolder.getTc(), TagTlvData.TERMINAL_CAPABILITIES.getRegularExpression())) {
                    errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
                    isError = true;
                }
            }
        }

        if (errorLogHandler != null) {
            // The TAC holder must be non-null whenever a handler is given.
            if (tlvDataHolder.getTacHolder().getTacDefault() != null) {
                if (!regularFunc(tlvDataHolder.getTacHolder().getTacDefault(), TagTlvData.TAC_DEFAULT.getRegularExpression())) {
                    errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
                    isError = true;
                }
            }
        }

        if (errorLogHandler != null) {
            if (tlvDataHolder.getTacHolder().getTacDenial() != null) {
                if (!regularFunc(tlvDataHolder.getTacHolder().getTacDenial(), TagTlvData.TAC_DENIAL.getRegularExpression())) {
                    errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
                    isError = true;
                }
            }
        }

        if (errorLogHandler != null) {
            if (tlvDataHolder.getTacHolder().getTacOnline() != null) {
                if (!regularFunc(tlvDataHolder.getTacHolder().getTacOnline(), TagTlvData.TAC_ONLINE.getRegularExpression())) {
                    errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
                    isError = true;
                }
            }
        }
        // When a handler exists and forceLog is false, one more error entry is always added and
        // true is returned, even if every field matched. Only with forceLog true does the result
        // reflect the checks alone.
        if (errorLogHandler != null && !forceLog) {
            errorLogHandler.buildError(tagCommand, tagError, tlvDataHolder.getAid(), tlvDataHolder.getExp());
            isError = true;
        }
        return isError;
    }

    /**
     * Uses find rather than matches, so a value passes if any part of it matches, unless the
     * expression itself is anchored. The pattern is compiled on every call.
     */
    private boolean regularFunc(String param, String exp) {
        boolean find = false;
        Pattern pattern = Pattern.compile(exp);
        Matcher matcher = pattern.matcher(param);
        find = matcher.find();
        return find;
    }
}
