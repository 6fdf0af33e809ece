package com.renmelio.acquiring.data;

import android.widget.Button;
import android.widget.EditText;

import com.renmelio.acquiring.workflow.enums.TypeWorkFlowItem;

/**
 * Mutable description of one input parameter. It holds the name and value, the caption and hint
 * texts, the mask and default, the catalogue and type, three flags, and the EditText and Button it
 * is bound to. Callers fill it through setters, and the bound views let them read or change the
 * input directly.
 */
public class Param {

    private String name;
    private String value;
    private String caption;
    private String hint;
    private String mask;
    private String defaultValue;
    private String ctlg;
    /**
     * lid is write-only here: it has a setter but no getter.
     */
    private String lid;
    private TypeWorkFlowItem tp;
    /**
     * A new Param starts mandatory, not optional and enabled, until the setters change these
     * flags.
     */
    private boolean mandatory = true;
    private boolean optional = false;
    /**
     * enabled likewise has a setter but no getter in this class.
     */
    private boolean enabled = true;
    /**
     * Holding these views keeps them reachable for as long as the Param itself is referenced.
     */
    private EditText edt;
    private Button button;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCtlg() {
        return ctlg;
    }

    public void setCtlg(String ctlg) {
        this.ctlg = ctlg;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public TypeWorkFlowItem getTp() {
        return tp;
    }

    public void setTp(TypeWorkFlowItem tp) {
        this.tp = tp;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EditText getEdt() {
        return edt;
    }

    public void setEdt(EditText edt) {
        this.edt = edt;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    /**
     * Returns the raw name unchanged, the same value as getName.
     */
    public String getReadableName() {
        return name;
    }
}
