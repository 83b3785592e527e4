package com.pelvarel.kaidanbao.event;

import com.pelvarel.kaidanbao.bean.Wareouth;

/**
 * Posted on the main thread by the retail ticket screens to LingShouFragment. action is one of
 * action.shopsalehadd.commit/back, action.shopsalehmodi.commit/back/delete/revoke or guadan;
 * position is the list row, -1 for none.
 */
public class LingshouEvent {

    private String action;
    private Wareouth wareouth;
    private int position;
    private String operant;
    private String totalamt;
    private String totalcurr;

    public LingshouEvent(String action, Wareouth wareouth, int position) {
        this.action = action;
        this.wareouth = wareouth;
        this.position = position;
    }

    /** A revoke: the ticket's operant and its totals, which leave the sums if it leaves the list. */
    public LingshouEvent(String action, int position, String operant, String totalamt, String totalcurr) {
        this.action = action;
        this.position = position;
        this.operant = operant;
        this.totalamt = totalamt;
        this.totalcurr = totalcurr;
    }

    public String getAction() {
        return action;
    }

    public Wareouth getWareouth() {
        return wareouth;
    }

    public int getPosition() {
        return position;
    }

    public String getOperant() {
        return operant;
    }

    public String getTotalamt() {
        return totalamt;
    }

    public String getTotalcurr() {
        return totalcurr;
    }
}
