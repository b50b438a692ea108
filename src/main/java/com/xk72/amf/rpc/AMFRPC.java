package com.xk72.amf.rpc;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;

import java.util.regex.Pattern;

/**
 * Accepts the nodes whose URL contains a match of a regular expression, ignoring case. A bad
 * expression throws PatternSyntaxException from the constructor.
 */
public class AMFRPC implements ModelNodeFilter {
  private final Pattern pattern;

  public AMFRPC(String regex) {
    this.pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
  }

  public boolean accept(ModelNode node) {
    // Matches against the node's toString; find accepts a match anywhere, so "amf" matches
    // ".../gateway.amf?x=1".
    return pattern.matcher(String.valueOf(node)).find();
  }
}
