/*
 * Parses one device response line into nine float counters, covering produced, withdrawn and
 * intaked energy for each of the slots F1, F2 and F3.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

public class EnergyCounters {

    public float producedF1;
    public float producedF2;
    public float producedF3;
    public float withdrawnF1;
    public float withdrawnF2;
    public float withdrawnF3;
    public float intakedF1;
    public float intakedF2;
    public float intakedF3;

    /**
     * The line is split on single spaces, and only lines with exactly four tokens are used. The
     * first token is never checked. For example, "CNT PROD F2 12.5" sets producedF2 to 12.5.
     */
    public void parseCommandResponseLine(String commandResponseLine) {

        String[] tokens = commandResponseLine.split(" ");

        if (tokens.length != 4) { return; }

        if (tokens[1].equals("PROD")) {

            if (tokens[2].equals("F1")) {
                this.producedF1 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F2")) {
                this.producedF2 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F3")) {
                this.producedF3 = Float.parseFloat(tokens[3]);
            }
        }

        // BOUG fills the withdrawn fields and SOLD fills the intaked fields. Any other counter or
        // slot token, ACC included, leaves every field unchanged.
        if (tokens[1].equals("BOUG")) {

            // A value that is not a number throws NumberFormatException from Float.parseFloat.
            if (tokens[2].equals("F1")) {
                this.withdrawnF1 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F2")) {
                this.withdrawnF2 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F3")) {
                this.withdrawnF3 = Float.parseFloat(tokens[3]);
            }
        }

        if (tokens[1].equals("SOLD")) {

            if (tokens[2].equals("F1")) {
                this.intakedF1 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F2")) {
                this.intakedF2 = Float.parseFloat(tokens[3]);
            } else if (tokens[2].equals("F3")) {
                this.intakedF3 = Float.parseFloat(tokens[3]);
            }
        }

    }

}
