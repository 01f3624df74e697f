package at.gv.brz.bjujq.sta.eingabe.validator.specs;

import java.util.List;

/**
 * A message whose parts have been parsed; handed in by the caller of the rules.
 */
public interface ParsedMessage {

    List<ParsedMessagePart> getMessageParts();
}
