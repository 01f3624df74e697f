package at.gv.brz.bjujq.sta.eingabe.validator.specs;

import at.gv.brz.bjujq.sta.eingabe.validator.impl.ResultImpl;

/**
 * A business rule checked on a parsed message.
 */
public interface ErvMessageValidatorRule {

    ResultImpl validateErvMessage(ParsedMessage parsedMessage);
}
