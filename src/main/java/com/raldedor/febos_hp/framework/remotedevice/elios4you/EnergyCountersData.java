/*
 * Holds energy counters for time slots F1, F2 and F3, plus a few extra counters. Consumption per
 * slot is never stored: it is derived as produced plus withdrawn minus intaken, and setting a
 * consumption value rewrites the intaken counter instead. getCommands turns the twelve slot
 * counters into "@CNT" write commands. parseCommandResponse reads device lines back into the same
 * fields.
 */
package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import java.util.ArrayList;
import java.util.List;

public class EnergyCountersData {

    public float producedF1;
    public float producedF2;
    public float producedF3;
    public float intakenF1;
    public float intakenF2;
    public float intakenF3;
    public float withdrawnF1;
    public float withdrawnF2;
    public float withdrawnF3;
    public float presaF1;
    public float presaF2;
    public float presaF3;
    public float pdcHeating;
    public float pdcCooling;
    public float weehw;
    public float wehp;

    /**
     * Inizializza tutti i contatori a 0, fatta eccezione per i contatori intaken che sono
     * inizializzati all'unità.
     */
    public EnergyCountersData() {
        // weehw and wehp are not assigned here and keep Java's default of 0. Because intaken
        // starts at 1, a fresh instance reports a consumption of 0 + 0 - 1 = -1 for each slot.
        producedF1 = 0f;
        producedF2 = 0f;
        producedF3 = 0f;
        intakenF1 = 1f;
        intakenF2 = 1f;
        intakenF3 = 1f;
        withdrawnF1 = 0f;
        withdrawnF2 = 0f;
        withdrawnF3 = 0f;
        presaF1 = 0f;
        presaF2 = 0f;
        presaF3 = 0f;
        pdcCooling = 0f;
        pdcHeating = 0f;
    }

    public float getConsumedF1() {
        // For example, producedF1 = 10, withdrawnF1 = 4 and intakenF1 = 3 give a consumption of
        // 11.
        return producedF1 + withdrawnF1 - intakenF1;
    }

    public float getConsumedF2() {
        return producedF2 + withdrawnF2 - intakenF2;
    }

    public float getConsumedF3() {
        return producedF3 + withdrawnF3 - intakenF3;
    }

    public void setConsumedF1(float consumedF1) {
        // Solves the getter's formula for intaken, so getConsumedF1 returns consumedF1 afterwards,
        // within float rounding. produced and withdrawn are read here, so set them first. With 10,
        // 4 and a consumption of 11, intaken becomes 3.
        intakenF1 = producedF1 + withdrawnF1 - consumedF1;
    }

    public void setConsumedF2(float consumedF2) {
        // Same inversion as setConsumedF1, for slot F2.
        intakenF2 = producedF2 + withdrawnF2 - consumedF2;
    }

    public void setConsumedF3(float consumedF3) {
        // Same inversion as setConsumedF1, for slot F3.
        intakenF3 = producedF3 + withdrawnF3 - consumedF3;
    }

    public String[] getCommands() {

        List<String> commands = new ArrayList<>();

        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.PRODUCTION) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F1) + " " + String.valueOf((long)producedF1));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.PRODUCTION) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F2) + " " + String.valueOf((long)producedF2));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.PRODUCTION) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F3) + " " + String.valueOf((long)producedF3));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.INTAKE) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F1) + " " + String.valueOf((long)intakenF1));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.INTAKE) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F2) + " " + String.valueOf((long)intakenF2));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.INTAKE) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F3) + " " + String.valueOf((long)intakenF3));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.WITHDRAW) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F1) + " " + String.valueOf((long)withdrawnF1));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.WITHDRAW) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F2) + " " + String.valueOf((long)withdrawnF2));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.WITHDRAW) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F3) + " " + String.valueOf((long)withdrawnF3));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.ACC) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F1) + " " + String.valueOf((long)presaF1));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.ACC) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F2) + " " + String.valueOf((long)presaF2));
        commands.add("@CNT " + EnergyCounterType.getCommandParameter(EnergyCounterType.ACC) + " " + EnergyTimeSlot.getCommandParameter(EnergyTimeSlot.F3) + " " + String.valueOf((long)presaF3));

        return commands.toArray(new String[commands.size()]);

    }

    /**
     * Each line is split on single spaces, and lines without exactly four tokens are skipped.
     * Token 1 picks the counter, token 2 the slot, and token 3 is parsed as the value. A later
     * line for the same counter and slot overwrites an earlier one.
     */
    public void parseCommandResponse(String[] commandResponseLines) {

        for (String commandResponseLine : commandResponseLines) {

            String[] tokens = commandResponseLine.split(" ");

            if (tokens.length != 4) { continue; }

            if (tokens[1].equals("PROD")) {

                if (tokens[2].equals("F1")) {
                    this.producedF1 = Float.parseFloat(tokens[3]);
                    // continue skips the remaining counter checks once a field has been set.
                    continue;
                } else if (tokens[2].equals("F2")) {
                    this.producedF2 = Float.parseFloat(tokens[3]);
                    continue;
                } else if (tokens[2].equals("F3")) {
                    this.producedF3 = Float.parseFloat(tokens[3]);
                    continue;
                }
            }

            if (tokens[1].equals("BOUG")) {

                if (tokens[2].equals("F1")) {
                    this.withdrawnF1 = Float.parseFloat(tokens[3]);
                    continue;
                } else if (tokens[2].equals("F2")) {
                    this.withdrawnF2 = Float.parseFloat(tokens[3]);
                    continue;
                } else if (tokens[2].equals("F3")) {
                    this.withdrawnF3 = Float.parseFloat(tokens[3]);
                    continue;
                }
            }

            // SOLD maps to the intaken fields, mirroring the INTAKE token used in getCommands.
            if (tokens[1].equals("SOLD")) {

                if (tokens[2].equals("F1")) {
                    this.intakenF1 = Float.parseFloat(tokens[3]);
                    continue;
                } else if (tokens[2].equals("F2")) {
                    this.intakenF2 = Float.parseFloat(tokens[3]);
                    continue;
                } else if (tokens[2].equals("F3")) {
                    this.intakenF3 = Float.parseFloat(tokens[3]);
                    continue;
                }
            }

            // ACC fills the presa fields. A non-numeric value throws NumberFormatException and
            // stops the loop, but the lines already parsed stay applied.
            if (tokens[1].equals("ACC")) {

                if (tokens[2].equals("F1")) {
                    this.presaF1 = Float.parseFloat(tokens[3]);
                } else if (tokens[2].equals("F2")) {
                    this.presaF2 = Float.parseFloat(tokens[3]);
                } else if (tokens[2].equals("F3")) {
                    this.presaF3 = Float.parseFloat(tokens[3]);
                }
            }
        }
    }
}
