/*
 * Plain holder for a PAN, an operation number, an operation day, a token, an int operation type
 * and an email. Only pan, numberOp and opDay can be read back, while token, typeOp and email are
 * write-only here. No field is checked or given a default.
 */
package com.renmelio.acquiring.vitrina;

public class DataVitrina {

    private String pan;
    private String numberOp;
    private String opDay;
    private String token;
    private int typeOp;
    private String email;

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getNumberOp() {
        return numberOp;
    }

    public void setNumberOp(String numberOp) {
        this.numberOp = numberOp;
    }

    public String getOpDay() {
        return opDay;
    }

    public void setOpDay(String opDay) {
        this.opDay = opDay;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTypeOp(int typeOp) {
        this.typeOp = typeOp;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
