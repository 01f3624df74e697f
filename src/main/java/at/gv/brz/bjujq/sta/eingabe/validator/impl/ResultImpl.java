/*
 * Mutable outcome of one rule: rule name and message are fixed at construction, kind and message
 * parameters are set afterwards.
 */
package at.gv.brz.bjujq.sta.eingabe.validator.impl;

import at.gv.justiz.erv.commons.validation.api.ResultKind;

/**
 * The result of one rule. A new result has no kind until a rule sets ERROR.
 */
public class ResultImpl {

    private String ruleName;
    private ResultKind resultKind;
    private String message;
    private String[] errorMessageParams;

    public ResultImpl() {
    }

    /**
     * The no-arg constructor leaves ruleName and message null, and no setter exists for them.
     */
    public ResultImpl(String ruleName, ResultKind resultKind, String message) {
        this.ruleName = ruleName;
        this.resultKind = resultKind;
        this.message = message;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setResultKind(ResultKind resultKind) {
        this.resultKind = resultKind;
    }

    public ResultKind getResultKind() {
        return resultKind;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A passed array is stored itself; a call with no arguments stores an empty array, not null.
     */
    public void setErrorMessageParams(String... errorMessageParams) {
        this.errorMessageParams = errorMessageParams;
    }

    public String[] getErrorMessageParams() {
        return errorMessageParams;
    }
}
