/*
 * Holds a run's violations in one list; the getter returns that live list, which callers append
 * to.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rules a message violated.
 */
public class ValidationResultImpl {

    private final List<ResultImpl> violatedRules = new ArrayList<>();

    public List<ResultImpl> getViolatedRules() {
        return violatedRules;
    }
}
