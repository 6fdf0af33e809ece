/*
 * Describes one form field by its name, whether it must be filled, an input mask, a default value,
 * a hint and a caption, plus tp, ctlg and lid kept as raw strings. All of these come from optional
 * attributes and are exposed only through getters.
 */
package com.renmelio.acquiring.network.response.objects;

import org.simpleframework.xml.Attribute;

/**
 * One field of a server-driven form, read from the attributes of a Param element.
 */
public class WorkFlowParameter {

    @Attribute(name = "nm", required = false)
    private String name;
    /**
     * Because of the initializer, MANDATORY stays as the value when the needs attribute is absent,
     * so a missing attribute never makes getOption return null.
     */
    @Attribute(name = "needs", required = false)
    private Option option = Option.MANDATORY;
    @Attribute(name = "mask", required = false)
    private String mask;
    @Attribute(name = "default", required = false)
    private String defaultValue;
    @Attribute(name = "hint", required = false)
    private String hint;
    @Attribute(name = "caption", required = false)
    private String caption;
    @Attribute(name = "tp", required = false)
    private String tp;
    @Attribute(name = "ctlg", required = false)
    private String ctlg;
    @Attribute(name = "lid", required = false)
    private String lid;

    public String getName() {
        return name;
    }

    public Option getOption() {
        return option;
    }

    public String getMask() {
        return mask;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getHint() {
        return hint;
    }

    public String getCaption() {
        return caption;
    }

    public String getTp() {
        return tp;
    }

    public String getCtlg() {
        return ctlg;
    }

    public String getLid() {
        return lid;
    }

    /**
     * Whether the field must, may or must not be filled in.
     */
    public enum Option {
        MANDATORY("Mandatory"),
        OPTIONAL("Optional"),
        DENIED("Denied");

        private final String code;

        Option(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Codes other than Optional and Denied give MANDATORY.
         */
        public static Option getByCode(String code) {
            // Matching is exact and case-sensitive, and calls equals on the constant's code so
            // null is handled. For example, getByCode("Optional") gives OPTIONAL, but
            // getByCode("optional") and getByCode(null) give MANDATORY.
            for (Option option : values()) {
                if (option.getCode().equals(code)) {
                    return option;
                }
            }
            return MANDATORY;
        }
    }
}
