/*
 * Carries one state value to run later; only a DEAD state resets the object reached through
 * owner.owner, setting cadenceDeviceId to -1 and dropping cadenceController.
 */
package com.calvitec.twonav;

class AntDeadStateRunnable implements Runnable {
    final CadenceStateListener owner;
    final com.dsi.ant.plugins.antplus.pcc.g1.b_2 state;

    AntDeadStateRunnable(CadenceStateListener owner, com.dsi.ant.plugins.antplus.pcc.g1.b_2 estState) {
        this.owner = owner;
        this.state = estState;
    }

    @Override
    public void run() {
        if (this.state != com.dsi.ant.plugins.antplus.pcc.g1.b_2.DEAD)
            return;
        this.owner.owner.cadenceDeviceId = -1;
        this.owner.owner.cadenceController = null;
    }
}
